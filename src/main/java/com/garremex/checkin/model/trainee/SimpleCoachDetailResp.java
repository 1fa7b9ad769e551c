/*
 * Coach detail: profile, organization status and counts, linked lists, and reminder switches.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.organization.OrganListEntity;

import java.util.ArrayList;

public class SimpleCoachDetailResp extends BaseEntity {
	public String name;
	public String organName;
	public String avatarUrl;
	public String phoneNumber;
	public String orgName;
	public String sportName;
	public int organStatus;
	public int unreadOrgan;
	public int aboutOrganNum;
	public int otherOrganNum;
	public int recommendFlag;
	public String recommendPhone;
	public String organContent;

	/**
	 * Unlike mySportList, these two lists have no initializer and stay null until assigned.
	 */
	public ArrayList<String> orgUrlList;
	public ArrayList<OrganListEntity> myOrgList;
	public ArrayList<SportEntity> mySportList = new ArrayList<SportEntity>();// 教练的运动项目
	public int createOrgStatus;// 0 未创建俱乐部
	/**
	 * Held as a single string, so callers must split it on commas to get the separate values.
	 */
	public String checkSmsSwitch;// 短信提醒开关 "2,3,..."


}
