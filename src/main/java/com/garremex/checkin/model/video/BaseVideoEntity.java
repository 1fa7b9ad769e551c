/*
 * Plain data holder that adds a description string and two thumbnail strings, a path and a URL, to
 * the shared base entity.
 */
package com.garremex.checkin.model.video;

import com.garremex.checkin.model.BaseEntity;

public class BaseVideoEntity extends BaseEntity {

	/**
	 * 视频的时长
	 */
	public String	desc;

	/**
	 * 视频的图片
	 */
	public String	path_thumb;

	/**
	 * 缩略图的url
	 */
	public String	url_thumb;

}
