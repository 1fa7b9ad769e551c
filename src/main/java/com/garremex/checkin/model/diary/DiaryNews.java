package com.garremex.checkin.model.diary;

import java.io.Serializable;

/**
 * 日记的新动态（点赞、评论等）
 */
public class DiaryNews implements Serializable {
    /**
     * The diary this update belongs to. createTime is kept as the server's string.
     */
    public int diaryId;
    public String content;
    public String createTime;
}
