/*
 * Withdrawal summary with amount and freezen held as doubles, plus name, bank name and bank
 * account strings.
 */
package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

public class SimpleWithdrawResp extends BaseEntity {

	public double amount;
	public String name;
	public String bankName;
	public double freezen;
	public String bankAccount;

}
