package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.organization.OrganListEntity;

import java.util.ArrayList;

public class SimpleCoachDetailResp extends BaseEntity {
	public String name;
	public String organName;
	public String avatarUrl;
	public String phoneNumber;
	public String orgName;
	public String sportName;
	public int organStatus;
	public int unreadOrgan;
	public int aboutOrganNum;
	public int otherOrganNum;
	public int recommendFlag;
	public String recommendPhone;
	public String organContent;

	public ArrayList<String> orgUrlList;
	public ArrayList<OrganListEntity> myOrgList;


}
