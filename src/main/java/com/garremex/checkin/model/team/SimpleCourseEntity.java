/*
 * Course entry with ids, name, status, member count and operation fields; the two-argument
 * constructor sets only teamId and name, and the other fields keep their defaults.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class SimpleCourseEntity extends BaseEntity implements Serializable {
	public int appTeamId;
	public int teamId;//:	团课ID
	public String name;//:	团课名称
	public int status;// :团课状态（0进行中、1已过期）
	public int memberNum;
	public String organName;
	public int operationType;
	public String operationTime;
	public int type;//:4主管
//	type	团课类型（0系教练、1为黑卡用户、2为信用卡用户，3为游泳，4主管）

	public SimpleCourseEntity(int teamId, String name) {
		super();
		this.teamId = teamId;
		this.name = name;
	}

	/**
	 * No-argument constructor, which leaves every field at its default.
	 */
	public SimpleCourseEntity() {
	}

}
