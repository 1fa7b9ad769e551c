/*
 * Diary list result for request ids 10039 and 10042, holding a new-entries flag and a list of
 * diary summaries.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class GetDiaryListResp extends BaseEntity {
	public int newFlag;// 0无新日志，1新日志
	public ArrayList<SimpleDiaryEntity> diaryResponseList = new ArrayList<SimpleDiaryEntity>();

}
