/*
 * Serializable detail of one diary: id, sport name, address, comment, highlighted members, team,
 * team check, share content, process list and special members.
 */
package com.garremex.checkin.model.diary.pro;

import com.garremex.checkin.model.BaseEntity;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpartaDiaryDetailResp extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 5444156109082383129L;
	public int diaryProId;// : 1,
	public String sportName;
	public String address;
	public String comment;
	public SimpleMemberEntity bestMember;
	/**
	 * Null until assigned, unlike SpartaDiaryEntity.processList, which starts empty; check it
	 * before iterating.
	 */
	public ArrayList<SpartaDiaryCourseResp> processList;
	public SimpleCourseEntity team;
	public CheckHistoryResp teamCheck;
	public ShareContentItemEntity shareContent;
	public SimpleMemberEntity progressMember;
    /**
     * Also null until assigned.
     */
    public ArrayList<SpartaDiaryReviewResp> specialMemberList;

}
