/*
 * Mutable holder for one editable process item. It has the same fields as
 * SpartaCommentsItemEntity, plus processId, videoOperation and deleteFileNames.
 */
package com.garremex.checkin.model.diary.pro;

public class EditSpartaCommentsItemEntity {
	public int videoOperation;
	public int duration;//时长
	public int processType;
	public int processOrder;
	public int processId;
	public String videoFileName;
	/**
	 * Starts as an empty string, while the other String fields stay null until set.
	 */
	public String imageExtFileName = "";
	public String videoExtFileName;
	public String deleteFileNames;
	public String waterMarkImageUrl;
	public String processComment;
	public String processTitle;
	public String videoTitle;

}
