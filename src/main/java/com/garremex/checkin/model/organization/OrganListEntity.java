/*
 * One organization entry: numeric id, name, logo image and an int status with the codes given
 * below.
 */
package com.garremex.checkin.model.organization;

import com.garremex.checkin.model.BaseEntity;

public class OrganListEntity extends BaseEntity {
	public int id;
	public String organName;
	public String logoImage;

	public int status;//1,通过 2，未审核 3，组织驳回4，同组织其他驳回 5，转让部分 6，转让完毕
}
