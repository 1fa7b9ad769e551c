/*
 * Response holding a flag and a list of integer ids that starts empty.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class AddMembersResp extends BaseEntity {

	public int flag;// 1为黑卡用户；2为信用卡用户
	public ArrayList<Integer> idlist = new ArrayList<Integer>();
}
