package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 驴馆招聘信息返回
 *
 */
public class RecruitResp extends BaseEntity {
    /**
     * 驴馆招聘
     */
    public ArrayList<RecruitListEntity> recruitList;

    /**
     * 招聘信息
     *
     */
    public static class RecruitListEntity {
        /**
         * 招聘Id
         */
        public int id;
        /**
         * 标题
         */
        public String title;

        /**
         * 运动项目
         */
        public String sportItemName;

        /**
         * 城市名称
         */
        public String cityName;

        /**
         * 起始薪资
         */
        public String salary;

        /**
         * 招聘来源/机构名称
         */
        public String source;

        /**
         * 连接地址
         */
        public String url;

        /**
         * 机构名称
         */
        public String organName;

    }

}
