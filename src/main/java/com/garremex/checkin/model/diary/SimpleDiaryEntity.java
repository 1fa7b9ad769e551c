/*
 * Serializable summary of one diary as listed in GetDiaryListResp. It carries counters, text,
 * links, member names, unread counts and the draft and version markers.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleDiaryEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -5573427037126250301L;
    public int diaryId;
    public String name;
    public String avatarUrl;
    public String createTime;
    public int likeNum;
    public int reviewNum;
    public int readNum;
    public int videoCnt;
    public String content;
    public String shareUrl;
    public String spartaUrl;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<String> memberNameList = new ArrayList<String>();
    public String imageUrl;
    public String title;
    public int unreadReviewNum;
    public int unreadLikeNum;
    public String fileName;
    public int draftFlag;
    public int diaryVersion;// 日志版本 0 是trainee, 1 是tulin
    public int saveType;// diaryVersion = 0 时有用,0是trainee，1是sparta 日志,
}
