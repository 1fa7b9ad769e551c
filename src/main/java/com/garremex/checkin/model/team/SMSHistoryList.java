/*
 * paser first runs the BaseEntity parsing on the same JSON, then reparses that text as an
 * SMSEntity array and stores it in list.
 */
package com.garremex.checkin.model.team;

import com.alibaba.fastjson.JSON;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class SMSHistoryList extends BaseEntity {
	public ArrayList<SMSEntity> list = new ArrayList<SMSEntity>();

	@Override
	public void paser(String json) throws Exception {
		super.paser(json);
		list = (ArrayList<SMSEntity>) JSON.parseArray(json, SMSEntity.class);
	}
}
