package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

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
}
