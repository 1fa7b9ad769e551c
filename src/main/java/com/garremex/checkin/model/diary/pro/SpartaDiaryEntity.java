/*
 * Serializable diary holder that keeps process steps as SpartaDiaryCourseEntity and reviews as
 * SpartaDiaryReviewEntity, rather than the response types.
 */
package com.garremex.checkin.model.diary.pro;

import com.garremex.checkin.model.team.CheckHistoryEntity;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpartaDiaryEntity implements Serializable {

	private static final long serialVersionUID = 5444156109082383129L;
	public int diaryProId;// : 1,
	public String spartaUrl;
	public String sportName;
	public String address;
	public String comment;
	public SimpleMemberEntity bestMember;
	/**
	 * Starts empty, so steps can be appended directly.
	 */
	public ArrayList<SpartaDiaryCourseEntity> processList = new ArrayList<SpartaDiaryCourseEntity>();
	public SimpleCourseEntity team;
	public CheckHistoryEntity teamCheck;
	public SimpleMemberEntity progressMember;
    /**
     * Null until assigned; check it before use.
     */
    public ArrayList<SpartaDiaryReviewEntity> commentMemberList;

}
