/*
 * Holds a flag, a message and a phone number string, with no coach or session id.
 */
package com.garremex.checkin.model.sign;

import com.garremex.checkin.model.BaseEntity;

public class VCodeResp extends BaseEntity {

	public int flag;
	public String msg;
	public String phoneNumber;
}
