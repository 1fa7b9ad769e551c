package com.welrozo.statistics.data;

import android.content.Context;

/**
 * 崩溃/错误信息
 */
public class ErrorInfo {
	private long time;
	private String context;

	public ErrorInfo() {
	}

	/**
	 * Only this constructor stamps the current time in ms. The no-arg one leaves it at 0 for the
	 * setter.
	 */
	public ErrorInfo(Context ctx) {
		time = System.currentTimeMillis();
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
