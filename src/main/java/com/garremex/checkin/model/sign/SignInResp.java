/*
 * Holds coach id, session id, flag and message, the same fields as SignUpResp.
 */
package com.garremex.checkin.model.sign;

import com.garremex.checkin.model.BaseEntity;

public class SignInResp extends BaseEntity{
	public int coachId;
	public String sessionId;

	public int flag;
	public String msg;
}
