/*
 * Wraps an initially empty list of EditSpartaCommentsItemEntity entries that is ready for adding
 * without a null check.
 */
package com.garremex.checkin.model.diary.pro;

import java.util.ArrayList;

public class EditProcessList {
	public ArrayList<EditSpartaCommentsItemEntity> processList = new ArrayList<EditSpartaCommentsItemEntity>();
	
}
