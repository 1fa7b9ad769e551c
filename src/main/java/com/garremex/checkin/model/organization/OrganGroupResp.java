/*
 * Wraps an initially empty list of OrganGroupEntity groups, each carrying its own history list.
 */
package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class OrganGroupResp extends BaseEntity {

	public ArrayList<OrganGroupEntity> orgGroupList = new ArrayList<OrganGroupEntity>();
}
