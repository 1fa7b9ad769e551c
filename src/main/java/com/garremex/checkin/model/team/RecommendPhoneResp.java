/*
 * Response holding a single string field, recommendPhone, and nothing else.
 */
package com.garremex.checkin.model.team;

import com.garremex.checkin.model.BaseEntity;

public class RecommendPhoneResp extends BaseEntity {
	public String recommendPhone;//	推荐人号码	空

}
