package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

/**
 * 驴馆详情实体
 * 
 */
public class OrganDetailEntity extends BaseEntity {
    /**
     * 类型1--工商信息；2--相关荣誉；3--教练团队；4--其他信息
     */
    public int type;

    /**
     * 内容
     */
    public String content;

    /**
     * 创建时间
     */
    public String createTime;

}
