package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

/**
 * Club logo返回的结果
 * 
 */
public class ClubLogo extends BaseEntity {
    /**
     * 返回的标识 0:成功 1:失败
     */
    public int flag;

    /**
     * 返回的信息
     */
    public String msg;

    /**
     * 附加信息
     */
    public String msg2;

}
