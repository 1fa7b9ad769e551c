/*
 * Plain holder linking a member id to a comment text.
 */
package com.garremex.checkin.model.diary.pro;

public class SpartaCommentMemberEntity {

	public int memberId;
	public String comment;
}
