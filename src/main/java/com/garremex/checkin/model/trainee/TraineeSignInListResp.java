/*
 * Trainee sign-in list; paser reads the whole JSON as a TraineeSignInEntity array, so each item
 * can also carry the inherited SimpleMemberEntity fields.
 */
package com.garremex.checkin.model.trainee;

import com.alibaba.fastjson.JSONArray;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class TraineeSignInListResp extends BaseEntity {

	public ArrayList<TraineeSignInEntity> memberList = new ArrayList<TraineeSignInEntity>();

	@Override
	public void paser(String json) throws Exception {
		memberList = (ArrayList<TraineeSignInEntity>) JSONArray.parseArray(json, TraineeSignInEntity.class);
	}

}
