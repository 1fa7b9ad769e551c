package com.welrozo.statistics.data;

import android.content.Context;

import java.util.Map;

/**
 * 自定义事件
 */
public class EventInfo {
	private long time;
	private String tag;
	private String label;
	private Map<String, String> body;
	private long duration;

	public EventInfo() {
	}

	/**
	 * Only this constructor stamps the current time in ms. The no-arg one leaves it at 0.
	 */
	public EventInfo(Context ctx) {
		time = System.currentTimeMillis();
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Map<String, String> getBody() {
		return body;
	}

	/**
	 * The map is kept as passed, not copied, so the caller's later changes show here.
	 */
	public void setBody(Map<String, String> body) {
		this.body = body;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
