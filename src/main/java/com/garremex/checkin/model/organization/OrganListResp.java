/*
 * Holds an initially empty list of OrganListEntity items and a separate totalNum that is not
 * derived from the list size.
 */
package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class OrganListResp extends BaseEntity {

	public ArrayList<OrganListEntity> organizationList = new ArrayList<OrganListEntity>();
	public int totalNum;// 俱乐部总数
}
