package com.garremex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** 应用启动：登录状态跨重启保留；视频草稿经greenDAO存取 */
@RunWith(RobolectricTestRunner.class)
public class CheckInAppTest {

	@Test
	public void keptSessionSurvivesRestartAndLogoutClearsIt() throws Exception {
		CheckInApp app = (CheckInApp) RuntimeEnvironment.getApplication();
		app.setCoach(42, "sess-42");
		// The restarted app reads the kept state back from the same files.
		CheckInApp restarted = restart(app);
		assertEquals(42, restarted.getCoachId());
		assertEquals("sess-42", restarted.getSession());

		// Coach 0 with no session means logged out.
		restarted.setCoach(0, null);
		CheckInApp again = restart(app);
		assertEquals(0, again.getCoachId());
		assertNull(again.getSession());
	}

	@Test
	public void diaryVideoIsWrittenAndReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		Diary_VideoDao dao = CheckInApp.getDaoSession(ctx).getDiary_VideoDao();
		// A null id lets greenDAO assign one on insert.
		Diary_Video first = new Diary_Video(null, 9, "/sd/v1.mp4", null, "/sd/v1.jpg", "06月01日 09:05", "wm", 8, "2015-06-01 09:05:07");
		Diary_Video second = new Diary_Video(null, 9, "/sd/v2.mp4", null, "/sd/v2.jpg", "desc", null, 12, "2015-06-02 10:00:00");
		dao.insert(first);
		dao.insert(second);

		// Clearing the session's cache makes the read come from the database, not from the
		// inserted objects.
		CheckInApp.getDaoSession(ctx).clear();
		Diary_Video read = CheckInApp.getDaoSession(ctx).getDiary_VideoDao().getEntityByLocalName("/sd/v1.mp4");
		assertEquals(Integer.valueOf(9), read.get_coach_id());
		assertEquals("/sd/v1.jpg", read.get_img_thumbnail());
		assertEquals("wm", read.get_video_watermark_url());
		assertEquals(Integer.valueOf(8), read.get_video_duration());
		List<Diary_Video> all = dao.loadAllForFlashBack();
		// The later video comes first.
		assertEquals("/sd/v2.mp4", all.get(0).get_local_path());
		assertEquals(2, all.size());
	}

	/** 同一进程数据下重新创建Application（模拟应用重启） */
	private static CheckInApp restart(CheckInApp old) throws Exception {
		// The new instance is attached to the old base context, so it shares files and
		// preferences. onCreate then runs as at a cold start.
		CheckInApp app = new CheckInApp();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(app, old.getBaseContext());
		app.onCreate();
		return app;
	}
}
