/*
 * Holds course entries; paser treats the whole JSON text as an array of SimpleCourseEntity and
 * replaces memberList with the result.
 */
package com.garremex.checkin.model.team;

import com.alibaba.fastjson.JSONArray;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class HomeTraineeCourseResp extends BaseEntity {

	public ArrayList<SimpleCourseEntity> memberList = new ArrayList<SimpleCourseEntity>();

	@Override
	public void paser(String json) throws Exception {
		memberList = (ArrayList<SimpleCourseEntity>) JSONArray.parseArray(json, SimpleCourseEntity.class);
	}

}
