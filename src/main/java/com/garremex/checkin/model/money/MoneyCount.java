/*
 * Holds a balance and a minimum withdrawal, both as strings, a status flag and a transaction list.
 */
package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class MoneyCount extends BaseEntity {
	public String balance;
	public String minWithdraw;

	public int status;//是否可提现 1，提现 0 ，不可提现
	public ArrayList<BussinessEntity> transactionList = new ArrayList<BussinessEntity>();// 交易记录(分页)
}
