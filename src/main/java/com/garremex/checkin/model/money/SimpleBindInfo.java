/*
 * Holds bound bank details as four strings: bank name, account, name and identity.
 */
package com.garremex.checkin.model.money;

import com.garremex.checkin.model.BaseEntity;

public class SimpleBindInfo extends BaseEntity {

	public String bankName;
	public String bankAccount;
	public String name;
	public String identity;
}
