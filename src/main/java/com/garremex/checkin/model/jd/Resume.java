package com.garremex.checkin.model.jd;

import java.io.Serializable;

/**
 * 简历中的一段工作经历
 */
public class Resume implements Serializable {
    public int id;
    /** 操作类型 1新增 2修改 3删除 */
    public int optType;
    public String jobPosition;
    public String workplace;
    /**
     * Dates are plain strings. See endTime for the one-character "to the present" marker.
     */
    public String startTime;
    /** 长度为1时表示“至今” */
    public String endTime;
    /** 薪资选项下标，-1未选 */
    public int salary = -1;
    public String jobContent;
}
