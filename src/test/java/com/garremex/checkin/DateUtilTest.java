package com.garremex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garremex.checkin.common.DateUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 服务器时间 yyyy-MM-dd HH:mm:ss 与各显示格式 */
public class DateUtilTest {

	private static final String T = "2015-06-01 09:05:07";

	@Test
	public void serverTimeIsShownInEachFormat() {
		assertEquals("06-01 09:05", DateUtil.formatDate(T, DateUtil.DateFormat.MMDD_HHMM));
		assertEquals("06月01日 09:05", DateUtil.formatDate(DateUtil.getDate(T), DateUtil.DateFormat.MMDD_HHMM_CN));
		assertEquals("09:05", DateUtil.formatDate(DateUtil.getDate(T), DateUtil.DateFormat.TIME));
		assertEquals(T, DateUtil.formatDate(DateUtil.getDate(T), DateUtil.DateFormat.YYMMDDHHMMSS));
		// Date.getMonth is 0-based (June is 5), so intToMonthStr must add one.
		assertEquals("6月", DateUtil.intToMonthStr(DateUtil.getDate(T).getMonth()));
	}

	@Test
	public void unparseableTimeIsShownAsIs() {
		assertEquals("刚刚", DateUtil.formatDate("刚刚", DateUtil.DateFormat.MMDD_HHMM));
		// A date that cannot be parsed is shown as empty text.
		assertEquals("", DateUtil.formatDate(DateUtil.getDate("刚刚"), DateUtil.DateFormat.TIME));
	}

	@Test
	public void checkInDayStartsAtTheLatest3am() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar am3 = Calendar.getInstance();
		am3.setTime(f.parse(DateUtil.getAM3()));
		long now = f.parse(DateUtil.getCurrentTime()).getTime();
		assertEquals(3, am3.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, am3.get(Calendar.MINUTE));
		// The latest 3:00 not after now: at 02:30 it is yesterday's 3:00, and at 04:00 it is
		// today's.
		assertTrue(am3.getTimeInMillis() <= now);
		assertTrue(now - am3.getTimeInMillis() < 24L * 3600 * 1000);
	}
}
