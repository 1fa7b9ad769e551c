/*
 * One organization group, holding organId, name, logo image and its history list.
 */
package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class OrganGroupEntity extends BaseEntity {

	public int organId;// : 1,
	public String name;// : "String",
	public String logoImage;// : "Sring",

	/**
	 * Null until assigned, so check it before iterating.
	 */
	public ArrayList<OrganHistoryEntity> orgHistoryList;
}
