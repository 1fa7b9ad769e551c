/*
 * Response with msg, id and flag fields and no paser override.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

public class SimpleTeamResp extends BaseEntity {
	public String msg;
	public int id;
	public int flag;// 1:黑卡用户 2信用卡用户
}
