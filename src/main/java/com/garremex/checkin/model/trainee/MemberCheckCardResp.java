/*
 * Response wrapping the list of lesson cards together with their bookings; null until assigned.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 教练预约课时卡返回
 *
 */
public class MemberCheckCardResp extends BaseEntity {
    public ArrayList<MemberCheckCardEntity> memberCheckCardResponse;

}
