/*
 * Response wrapping the list of member lesson cards; the list has no initializer, so it is null
 * until assigned.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * 会员课时卡列表返回
 *
 */
public class MemberCardListResp extends BaseEntity {
    public ArrayList<MemberCardListEntity> memberCardList;

}
