/*
 * SMS message record; the two-argument constructor fills only content and createTime, leaving id
 * at zero and msg null.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

public class SMSEntity extends BaseEntity {
	public String content;
	public String createTime;
	public int id;
	public String msg;

	public SMSEntity() {
		super();
	}

	public SMSEntity(String content, String createTime) {
		super();
		this.content = content;
		this.createTime = createTime;
	}

}
