package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

/**
 * Wraps one list of diary updates. The list starts empty rather than null.
 */
public class DiaryNewsResp extends BaseEntity {
    public ArrayList<DiaryNews> diaryNewsResponseList = new ArrayList<DiaryNews>();
}
