/*
 * Parsed for request ids 43 and 10040. It holds one diary's counters, text, avatar and share
 * content, with comment and review lists that start empty. shareContent, unlike in
 * CreateDiaryResp, starts null.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class GetDiaryDetailResp extends BaseEntity {
	public int diaryId;
	public String name;
	public String createTime;
	public int likeStatus;
	public int likeNum;
	public int reviewNum;
	public int readNum;
	public int videoCnt;
	public String content;
	public String avatarUrl;
	public ShareContentItemEntity shareContent;
	public ArrayList<SimpleCommentEntity> commentList = new ArrayList<SimpleCommentEntity>();
	public ArrayList<ReviewEntity> reviewList = new ArrayList<ReviewEntity>();

}
