package com.welrozo.statistics.data;

import android.content.Context;

/**
 * 页面/应用生命周期记录
 */
public class Terminate {
	private long time;
	private String page;
	private String action;
	private long duration;

	public Terminate() {
	}

	/**
	 * Stamps the current time in ms. The no-arg constructor leaves it at 0 for the setter.
	 */
	public Terminate(Context ctx) {
		time = System.currentTimeMillis();
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
