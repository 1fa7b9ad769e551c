/*
 * Wraps an initially empty list of SpartaCommentsItemEntity entries; EditProcessList holds the
 * editable variant.
 */
package com.garremex.checkin.model.diary.pro;

import java.util.ArrayList;

public class ProcessList {
	public ArrayList<SpartaCommentsItemEntity> processList = new ArrayList<SpartaCommentsItemEntity>();
	
}
