/*
 * Login result with coach id, session id, flag and message, plus an smsSwitch mode code.
 */
package com.garremex.checkin.model.sign;

import com.garremex.checkin.model.BaseEntity;

public class LoginResp extends BaseEntity {
	public int coachId;
	public String sessionId;

	public int flag;
	public String msg;

	public int smsSwitch;//短信是否需要开启  1 短信微信登录同时开启 2，微信登录开启
}
