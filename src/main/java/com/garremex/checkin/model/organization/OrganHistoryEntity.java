package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

public class OrganHistoryEntity extends BaseEntity {

	public String content;// String : 操作记录,
	/**
	 * Kept as a String, so parse it before comparing times.
	 */
	public String createTime;
	//记录项目类型:系统、群运动 5，入群记录,6，申请加组织 7，打卡,8，运动时间开始, 9, 活动时间开始，11，活动运动结束
	public int type;
}
