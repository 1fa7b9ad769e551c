/*
 * Serializable pair of member name and phone number, with only a no-argument constructor.
 */
package com.garremex.checkin.model.trainee;

import java.io.Serializable;

public class BaseMemberEntity implements Serializable {
	public String memberName;
	public String phoneNumber;

	public BaseMemberEntity() {
		super();
	}

}
