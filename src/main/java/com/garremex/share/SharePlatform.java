package com.garremex.share;

/** 分享平台: 微信好友, 朋友圈, QQ, 新浪微博 */
public enum SharePlatform {
	/**
	 * Ordinals run from WeChat 0 to Sina 3. Reordering changes ordinal() and values().
	 */
	WeChat, Circle, QQ, Sina
}
