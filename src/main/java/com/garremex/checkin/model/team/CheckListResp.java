/*
 * Pairs one check-in id with the members returned for it, kept in memberResponse.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.util.ArrayList;

public class CheckListResp extends BaseEntity {
	public int teamCheckId;// :签到id
	
	public ArrayList<SimpleMemberEntity> memberResponse = new ArrayList<SimpleMemberEntity>();
}
