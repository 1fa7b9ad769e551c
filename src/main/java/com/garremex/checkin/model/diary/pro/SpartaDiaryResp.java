/*
 * Carries a diary id, a flag, a URL, an uptoken string and a list of ProcessResp key groups that
 * starts empty.
 */
package com.garremex.checkin.model.diary.pro;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class SpartaDiaryResp extends BaseEntity {

	public ArrayList<ProcessResp> keys = new ArrayList<ProcessResp>();
	public int diaryProId;
	public int flag;

	public String spartaUrl;

	public String uptoken;
}
