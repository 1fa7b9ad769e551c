/*
 * Holds a check-history list; paser reads the whole JSON text as an array of CheckHistoryEntity
 * and replaces memberList with it, while content is never set here.
 */
package com.garremex.checkin.model.team;

import com.alibaba.fastjson.JSONArray;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class CheckHistoryResp extends BaseEntity {

	public ArrayList<CheckHistoryEntity> memberList = new ArrayList<CheckHistoryEntity>();
	public String content;

	@Override
	public void paser(String json) throws Exception {
		memberList = (ArrayList<CheckHistoryEntity>) JSONArray.parseArray(json, CheckHistoryEntity.class);
	}

}
