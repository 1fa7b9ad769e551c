package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

public class SimpleResp extends BaseEntity {
	public String msg;
	public int id;
	/**
	 * Per the notes, these codes differ from SyncCourseResp.flag; don't mix the two.
	 */
	public int flag;// 1:黑卡用户 2信用卡用户 0系教练
	public int unread;//:未读的消息条数>=0,
	public String organContent;//	最新通知	哈哈（如果有为空）
	public int smsNum;// 剩余短信条数
}
