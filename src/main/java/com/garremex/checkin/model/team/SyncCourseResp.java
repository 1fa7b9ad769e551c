/*
 * Sync result that bundles user profile fields, an unread count, a course list, and nested check,
 * member and team sync lists.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.trainee.SyncCheckResp;
import com.garremex.checkin.model.trainee.SyncTraineesResp;

import java.util.ArrayList;

public class SyncCourseResp extends BaseEntity {
	public int flag;// 1:青瓦会员 2:系教练 3黑卡用戶 4信用卡用户 5游泳
	// organStatus
	// 账户状态0普通用户，1HKUSER，2HKUSER（还款中），3HKUSER（待审核），4CREDIT，5CREDIT（还款中），6CREDIT（提额审核中），7CREDIT（待审核或审核失败），8HKUSER（待审核或审核失败），10模拟数据，11FLAG（审核成功）
	public int unread;// 未读消息
	/**
	 * Initialized to an empty list, while checks, members and teams have no initializer and stay
	 * null until assigned.
	 */
	public ArrayList<SimpleCourseEntity> teamList = new ArrayList<SimpleCourseEntity>();

	public String avatarUrl;
	public String name;
	public SyncCheckResp checks;
	public SyncTraineesResp members;
	public SyncTeamResp teams;
}
