/*
 * Flat review record with the member id, name, avatar URL and content as plain fields.
 */
package com.garremex.checkin.model.diary.pro;

public class SpartaDiaryReviewResp {
	public int memberId;// : 1,
	public String memberName;// : "String",
	public String content;// : "String",
	public String avatarUrl;// : "String",

}
