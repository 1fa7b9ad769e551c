/*
 * Coach dashboard data: profile, switches, counters, a server data id, and per-organization
 * teaching counts held in the nested OrganizationCheckInfo list.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CoachAlertResp extends BaseEntity {

	public String name;
	public String avatarUrl;
	public int smsSwitch;
	public int walletSwitch;// 1 是白底绿字 2表示白底办理状态 0是貌似没开通
	public int teamSmsSwitch;
	public int newReviewCnt;
	public int newOrgStatus;
	public String groupId;
	public int unread;
	public int memberNum;// 学员数
	public int diaryNum;// 日记数
	public int readNum;// 日记被阅读数
	public int checkNum;// 授课数
	public int newWalletStatus;// 1 钱包有新变动
	/**
	 * Declared long, unlike the int fields here, so values above 2147483647 fit.
	 */
	public long optId;// 服务器最新的班级数据id
	public String photoWallUrl;
	public ArrayList<OrganizationCheckInfo> organizationCheckInfoList = new ArrayList<OrganizationCheckInfo>();

	/** 在某俱乐部的授课数 */
	public static class OrganizationCheckInfo {
		/**
		 * Holds one organization's name with its monthly and total check counts.
		 */
		public String orgName;
		public int monthCheckNum;
		public int checkNum;
	}
}
