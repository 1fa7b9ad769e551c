/*
 * SMS detail for a contact; paser reads the JSON only as an SMSEntity array into smsList, so
 * orgName, name, phoneNumber, alert and status are not set by it.
 */
package com.garremex.checkin.model.team;

import com.alibaba.fastjson.JSONArray;
import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class TeamSMSDetailEntity extends BaseEntity {

	public String orgName;
	public String name;
	public String phoneNumber;
	public String alert;
	public int status;

	public ArrayList<SMSEntity> smsList = new ArrayList<SMSEntity>();

	@Override
	public void paser(String json) throws Exception {
		smsList = (ArrayList<SMSEntity>) JSONArray.parseArray(json, SMSEntity.class);
	}

}
