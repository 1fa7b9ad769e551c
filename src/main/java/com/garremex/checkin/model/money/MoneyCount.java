package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

public class MoneyCount extends BaseEntity {
	public String balance;
	public String minWithdraw;

	public int status;//是否可提现 1，提现 0 ，不可提现
}
