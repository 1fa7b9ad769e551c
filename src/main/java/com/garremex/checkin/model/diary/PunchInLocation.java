package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

/**
 * 打卡位置（逆地理编码结果）
 */
public class PunchInLocation extends BaseEntity {
    public String msg;
    /**
     * Address parts default to empty strings, so joining them gives no "null" text when the
     * response omits one.
     */
    public String city = "";
    public String district = "";
    public String street = "";
    public String streetNumber = "";
}
