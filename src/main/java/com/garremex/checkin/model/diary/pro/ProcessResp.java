/*
 * Pairs a processId with a list of string keys that starts empty; SpartaDiaryResp collects these
 * in its keys list.
 */
package com.garremex.checkin.model.diary.pro;

import com.garremex.checkin.model.BaseEntity;

import java.util.ArrayList;

public class ProcessResp extends BaseEntity {

	public ArrayList<String> keyList = new ArrayList<String>();
	public int processId;

}
