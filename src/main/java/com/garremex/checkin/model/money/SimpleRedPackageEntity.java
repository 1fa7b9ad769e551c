/*
 * One transaction record: id, price and balance strings, title, type, status, open and create
 * times, and content.
 */
package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

public class SimpleRedPackageEntity extends BaseEntity {

	public int id;
	public String price;
	public String title;
	public int type;
	public int status;//领取红包状态  1, 没有领取  2，已经领取
	public String balance;
	public String openTime;

	public String content;
	public String createTime;
}
