/*
 * Response with a member list and two integer status fields; it does not override paser, so any
 * parsing comes from BaseEntity.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.util.ArrayList;

public class CheckInMemberListResp extends BaseEntity {
	public int type;// ： 0点名，1未点名
	public int checkStatus;//: getTeamMember的时候不用返回

	public ArrayList<SimpleMemberEntity> memberList = new ArrayList<SimpleMemberEntity>();
}
