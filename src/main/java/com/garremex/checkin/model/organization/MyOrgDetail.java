package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

/**
 * 驴馆信息
 *
 */
public class MyOrgDetail extends BaseEntity {
    /**
     * ID
     */
    public int id;

    /**
     * 用户名
     */
    public String username;

    /**
     * 密码
     */
    public String password;

    /**
     * 机构全名称
     */
    public String name;

    /**
     * 机构简称
     */
    public String shortName;

    /**
     * logo图片地址
     */
    public String logoImage;


    /**
     * 1--已认证；2--未认证
     */
    public int verifyStatus;

    /**
     * 创建时间
     */
    public String createTime;

    /**
     * 0：馆长账号；1：员工；2：总部
     */
    public int type;

}
