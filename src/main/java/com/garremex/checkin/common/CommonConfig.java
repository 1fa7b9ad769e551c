package com.garremex.checkin.common;

public class CommonConfig {

    public static final String[] GENDERS = new String[] { "男", "女" };

    /** 期望薪资（月薪）选项，提交时为下标+1 */
    public static final String[] SALARY_OPTIONS = new String[] { "面议", "2000以下", "2000-3000", "3000-5000",
            "5000-8000", "8000-12000", "12000以上" };
}
