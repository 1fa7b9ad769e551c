/*
 * One review with its floor, creation time and content, all kept as text.
 */
package com.garremex.checkin.model.diary;

import com.garremex.checkin.model.BaseEntity;

public class ReviewEntity extends BaseEntity {
	public String floor;
	public String createTime;
	public String content;
}
