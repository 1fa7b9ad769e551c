package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

public class BussinessEntity extends BaseEntity {

	public int id;

	/* 1.红包存入. 2.红包支取 3.招募费用。4.会员卡/时间卡缴费比例分成（如分享续费） 5.冻结 6.解冻 7.提现 8.提现手续费 */
	public int type;

	/**
	 * The amount is kept as a String, so parse it before any arithmetic.
	 */
	public String balance;
	public String content;
	public String createTime;

}
