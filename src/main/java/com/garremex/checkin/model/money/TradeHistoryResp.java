/*
 * Wraps an initially empty list of BussinessEntity transactions, the same list type that
 * MoneyCount carries.
 */
package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class TradeHistoryResp extends BaseEntity{
	public ArrayList<BussinessEntity> transactionList = new ArrayList<BussinessEntity>();
}
