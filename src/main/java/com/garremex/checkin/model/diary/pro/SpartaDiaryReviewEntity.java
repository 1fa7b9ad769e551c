/*
 * Serializable pairing of a member with a comment text, built empty or from both values.
 */
package com.garremex.checkin.model.diary.pro;

import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.io.Serializable;

public class SpartaDiaryReviewEntity implements Serializable {

	private static final long serialVersionUID = 3098682094953708439L;
	public String comment;
	public SimpleMemberEntity member;

	public SpartaDiaryReviewEntity() {
	}

	/**
	 * Stores both references as given, with no null check on either.
	 */
	public SpartaDiaryReviewEntity(SimpleMemberEntity member, String comment) {
		this.member = member;
		this.comment = comment;
	}

}
