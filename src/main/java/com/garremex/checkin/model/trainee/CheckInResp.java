/*
 * Member check-in summary: identity fields, check and lesson counts, and the member's lesson
 * history as CheckInEntity items.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CheckInResp extends BaseEntity {
	public int memberId;
	public int checkNum;
	public int lessonNum;// ： 聚拢数
	public String name;
	public String phoneNumber;
	public String avatarUrl;

	public ArrayList<CheckInEntity> lessonHistoryList = new ArrayList<CheckInEntity>();

}
