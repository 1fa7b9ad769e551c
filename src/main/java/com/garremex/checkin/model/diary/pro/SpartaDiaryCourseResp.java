/*
 * One course entry: id, title, content, an initially empty image list, video and video image URLs,
 * and an int type.
 */
package com.garremex.checkin.model.diary.pro;

import java.util.ArrayList;

public class SpartaDiaryCourseResp {
	public int id;
	public String title;
	public String content;
	public ArrayList<String> imageList = new ArrayList<String>();
	public String videoUrl;
	public String videoImageUrl;
	public int type;

}
