package com.garremex.checkin.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/** 服务器与本地数据库使用的时间格式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public enum DateFormat {
		YYMMDDHHMMSS(DEFAULT_PATTERN), MMDD_HHMM("MM-dd HH:mm"), MMDD_HHMM_CN("MM月dd日 HH:mm"), TIME("HH:mm"), YYMMDD("yyyy-MM-dd"), YYMM("yyyy-MM");


		private final String pattern;

		DateFormat(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	/** 解析 yyyy-MM-dd HH:mm:ss，失败返回null */
	public static Date getDate(String time) {
		if (time == null) {
			return null;
		}
		try {
			// A new formatter per call, because SimpleDateFormat keeps mutable state and is not
			// thread-safe.
			return new SimpleDateFormat(DEFAULT_PATTERN).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date, DateFormat format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format.getPattern()).format(date);
	}

	/** 把 yyyy-MM-dd HH:mm:ss 格式的时间转为format格式，无法解析时原样返回 */
	public static String formatDate(String time, DateFormat format) {
		Date date = getDate(time);
		// Null input returns null; unparseable text comes back unchanged.
		return date == null ? time : formatDate(date, format);
	}

	public static String formatCurTime(DateFormat format) {
		return formatDate(new Date(), format);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return formatCurTime(DateFormat.YYMMDDHHMMSS);
	}

	/** 最近一次凌晨3点（yyyy-MM-dd HH:mm:ss），签到按此划分天 */
	public static String getAM3() {
		Calendar c = Calendar.getInstance();
		// Before 03:00 the day still counts as the previous one. At 01:30 on day N this gives
		// 03:00 of day N-1; at 10:00 on day N, 03:00 of day N.
		if (c.get(Calendar.HOUR_OF_DAY) < 3) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		c.set(Calendar.HOUR_OF_DAY, 3);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return formatDate(c.getTime(), DateFormat.YYMMDDHHMMSS);
	}

	/** 月份(0-11)转为"1月"..."12月" */
	public static String intToMonthStr(int month) {
		// Expects Calendar.MONTH values: 0 gives "1月", 11 gives "12月".
		return (month + 1) + "月";
	}

	/** 按给定格式解析，失败返回null */
	public static Date parse(String time, SimpleDateFormat format) {
		try {
			return format.parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	public static int currentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
}
