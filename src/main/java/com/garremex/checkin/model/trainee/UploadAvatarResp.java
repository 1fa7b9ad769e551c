/*
 * Avatar upload response with a flag, a member id, and key and uptoken strings.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;

public class UploadAvatarResp extends BaseEntity implements Serializable {
	public int flag;
	public int memberId;
	public String key;
	public String uptoken;
}
