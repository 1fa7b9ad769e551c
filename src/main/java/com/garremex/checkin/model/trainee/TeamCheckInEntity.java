/*
 * Holds check-in records; paser reads the whole JSON as a CheckInEntity array and replaces
 * checkResponse with it.
 */
package com.garremex.checkin.model.trainee;

import com.alibaba.fastjson.JSONArray;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class TeamCheckInEntity extends BaseEntity {

	public ArrayList<CheckInEntity> checkResponse = new ArrayList<CheckInEntity>();

	@Override
	public void paser(String json) throws Exception {
		checkResponse = (ArrayList<CheckInEntity>) JSONArray.parseArray(json, CheckInEntity.class);
	}

}
