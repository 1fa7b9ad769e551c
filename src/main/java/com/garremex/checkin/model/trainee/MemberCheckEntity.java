/*
 * One booking: coach, tag name, date and address, with a status code; the date and address default
 * to empty strings.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

/**
 * 预约实体
 *
 */
public class MemberCheckEntity extends BaseEntity {
    public String coachName;
    public String checkTagName;
    public String dateTime = "";
    public String address = "";
    public int status;

}
