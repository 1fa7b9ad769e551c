/*
 * Serializable member record with server and local ids, counts, team links, and sync operation
 * fields.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class SimpleMemberEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int memberId;// 会员ID
	public int appMemberId;// 本地数据表ID 服务器返回的ID是null
	public String phoneNumber;// 会员手机号
	public String memberName;// 会员姓名
	public String avatarUrl;
	public int lessonNum;

	public int checkNum;// 点名次数
	/**
	 * Starts as false on every new instance, and neither constructor changes it.
	 */
	public boolean flag=false;//是否重复
	public int teamId;
	public int appTeamId;

	public int status;
	public String operationTime;
	public int operationType;
	
	/**
	 * Sets only the id, name and avatar; every other field keeps its default, such as zero ids and
	 * a null phone.
	 */
	public SimpleMemberEntity(int memberId, String memberName, String avatarUrl) {
		super();
		this.memberId = memberId;
		this.memberName = memberName;
		this.avatarUrl = avatarUrl;
	}

	public SimpleMemberEntity() {
		super();
	}

}
