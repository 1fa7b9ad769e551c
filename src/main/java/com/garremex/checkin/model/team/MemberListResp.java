/*
 * Member list response with type and checkStatus integers, the same shape as
 * CheckInMemberListResp.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.util.ArrayList;

public class MemberListResp extends BaseEntity {

	public int type;
	public int checkStatus;

	public ArrayList<SimpleMemberEntity> memberList = new ArrayList<SimpleMemberEntity>();

}
