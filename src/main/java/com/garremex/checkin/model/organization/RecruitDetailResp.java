package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

/**
 * 招聘详情返回
 *
 */
public class RecruitDetailResp extends BaseEntity {
    /**
     * 招聘Id
     */
    public String recruitId;

    /**
     * 用户是否有默认简历标示 1:有 2:无
     */
    public int resumeFlag;

    /**
     * 用户默认简历的Id
     */
    public int resumeId;

    /**
     * 用户手机号
     */
    public String phoneNumber;

    /**
     * 分享信息
     */
    public ShareContentEntity shareContent;

    /**
     * 分享内容实体
     *
     */
    public static class ShareContentEntity {
        /**
         * 图片链接
         */
        public String imagePath;

        /**
         * 标题
         */
        public String title;

        /**
         * 标题连接
         */
        public String titleUrl;

        /**
         * 内容（短描述）
         */
        public String text;

        /**
         * 描述
         */
        public String comment;

        /**
         * 跳转链接地址
         */
        public String url;

        /**
         * 站点名称
         */
        public String site;

        /**
         * 站点地址
         */
        public String siteUrl;
    }

}
