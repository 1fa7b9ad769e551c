/*
 * Mutable holder for one process item: order, type, file names, watermark URL, texts and an int
 * duration.
 */
package com.garremex.checkin.model.diary.pro;

public class SpartaCommentsItemEntity {
	public int processOrder;
	public int processType;
	/**
	 * Empty string by default; the other String fields start null.
	 */
	public String imageExtFileName = "";
	public String videoFileName;
	public String videoExtFileName;
	public String waterMarkImageUrl;
	public String processComment;
	public String processTitle;
	public String videoTitle;
	public int duration;

}
