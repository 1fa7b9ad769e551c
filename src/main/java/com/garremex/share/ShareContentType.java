package com.garremex.share;

/** 分享内容类型: 图片 / 链接 */
public enum ShareContentType {
	/**
	 * Image is ordinal 0 and Link is 1. Reordering changes ordinal() and values().
	 */
	Image, Link
}
