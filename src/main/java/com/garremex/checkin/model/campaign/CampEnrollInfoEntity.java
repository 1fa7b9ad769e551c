/*
 * One enrollment record: contact details, gender as a nullable Integer, creation time, and the
 * chosen course's name and price as text.
 */
package com.garremex.checkin.model.campaign;

import com.garremex.checkin.model.BaseEntity;

public class CampEnrollInfoEntity extends BaseEntity {
    public String name;
    public Integer gender;
    public String weixin;
    public String email;
    public String createTime;
    public String qqNumber;
    public String coursePrice;
    public String courseName;
    public String phoneNumber;
}
