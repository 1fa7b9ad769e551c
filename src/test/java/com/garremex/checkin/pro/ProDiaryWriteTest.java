package com.garremex.checkin.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.ShareSelectActivity;
import com.garremex.checkin.activity.SpartaDiaryActivity;
import com.garremex.checkin.activity.VideoListActivity;
import com.garremex.checkin.album.ImageItem;
import com.garremex.db.Diary_Video;
import com.garremex.stub.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Writing a pro diary from Home: class and roll call, lesson segments, reviews, summary, upload, preview, publish. */
public class ProDiaryWriteTest extends ProTestBase {

	/**
	 * Opens the diary list on Home, then the "+" menu's fourth entry, and returns the wizard
	 * activity that Home started.
	 */
	static SpartaDiaryActivity openWizard() {
		HomeActivity home = diaries();
		home.findViewById(R.id.btn_right).performClick();
		clickPopup(R.id.btn_fourth); // 专业日记
		return next(home, SpartaDiaryActivity.class);
	}

	@Test
	public void proDiaryIsWrittenUploadedPreviewedAndPublished() throws Exception {
		Store.Coach coach = loggedIn("周教练");
		Store.Team t = team(coach, "篮球一班", "小明", "小红");
		// This is the team's only roll call, so finishing the roll-call dialog in step 1 picks it;
		// the assertion below checks that id.
		Store.Check check = rollCall(t, "2016-05-03 18:30:00");
		File p1 = picture("dribble1.jpg", Color.RED), p2 = picture("dribble2.jpg", Color.GREEN);
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.mp4");
		FileOutputStream o = new FileOutputStream(clip);
		// The clip's content matters only through its length, which the upload check compares with
		// the bytes the server holds.
		o.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		o.close();
		File thumb = picture("shot.jpg", Color.BLUE);

		final SpartaDiaryActivity act = openWizard();

		// 1 课程信息: 班级 + 点名记录
		act.findViewById(R.id.rl_class).performClick();
		select(act, 0);
		// The roll-call row must not be clicked before the class's roll calls have arrived.
		waitUntil(() -> historyLoaded(act));
		act.findViewById(R.id.rl_student).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		assertEquals(check.id, act.spartaDiary.teamCheck.teamCheckId);
		((EditText) act.findViewById(R.id.et_space)).setText("体育馆");
		((EditText) act.findViewById(R.id.et_sport)).setText("篮球");
		act.findViewById(R.id.btn_next).performClick();
		idle();

		// 2 课程环节: 相册里的两张照片, 然后一段视频
		GridView grid = (GridView) act.findViewById(R.id.grid_photo);
		// Cell 0 of the photo grid opens the source popup. After btn_add_step, cell 0 is used
		// again for the second segment, which the detail reports as processList[1].
		grid.performItemClick(null, 0, 0);
		clickPopup(R.id.btn_second); // 从相册选择
		ArrayList<ImageItem> imgs = new ArrayList<ImageItem>();
		for (File f : new File[] { p1, p2 }) {
			ImageItem it = new ImageItem();
			it.imagePath = f.getAbsolutePath();
			imgs.add(it);
		}
		answer(act, AlbumActivity.class, new Intent().putExtra("img_list", imgs));
		((EditText) act.findViewById(R.id.et_step_title)).setText("运球");
		act.findViewById(R.id.btn_add_step).performClick();
		grid.performItemClick(null, 0, 0);
		clickPopup(R.id.btn_third); // 视频
		// The picker's answer is a library row pointing at the cache clip and the blue thumbnail;
		// the detail check expects that thumbnail to be uploaded as a jpg.
		Diary_Video v = new Diary_Video(null, coach.id, clip.getAbsolutePath(), null, thumb.getAbsolutePath(), "投篮", null, 12, Store.now());
		answer(act, VideoListActivity.class, new Intent().putExtra("diary_video", v));
		((EditText) act.findViewById(R.id.et_step_title)).setText("投篮");
		act.findViewById(R.id.btn_next).performClick();

		// 3 学员点评: 特别点评小明, 全场最佳小红
		idle();
		// Row 0 is taken as 小明 for the special review and row 1 as 小红 for the best member,
		// following the order in which the team was created.
		act.findViewById(R.id.rl).performClick();
		select(act, 0);
		((EditText) act.findViewById(R.id.et_review)).setText("运球很稳");
		act.findViewById(R.id.iv_mvp).performClick();
		select(act, 1);
		act.findViewById(R.id.btn_next).performClick();

		idle();
		// 4 课程小结 -> 保存草稿并上传
		((EditText) act.findViewById(R.id.et)).setText("大家进步很大");
		// The assertions below expect the draft to be saved and every photo and video uploaded by
		// the time the web view exists.
		act.findViewById(R.id.btn_preview).performClick();
		waitUntil(() -> act.findViewById(R.id.web) != null);

		// 5 预览: 已存为草稿, 照片和视频(连缩略图)按环节上传
		int id = act.spartaDiary.diaryProId;
		assertEquals(act.spartaDiary.spartaUrl, shadowOf((WebView) act.findViewById(R.id.web)).getLastLoadedUrl());
		JSONObject d = call("diaryPro.detail", "diaryProId", "" + id);
		assertEquals(check.id, d.getJSONObject("teamCheck").getIntValue("id"));
		assertEquals("篮球", d.getString("sportName"));
		assertEquals("大家进步很大", d.getString("comment"));
		assertEquals("小红", d.getJSONObject("bestMember").getString("memberName"));
		assertEquals("运球很稳", d.getJSONArray("specialMemberList").getJSONObject(0).getString("content"));
		JSONArray steps = d.getJSONArray("processList");
		assertEquals("运球", steps.getJSONObject(0).getString("title"));
		assertEquals(2, steps.getJSONObject(0).getJSONArray("imageList").size());
		assertEquals("投篮", steps.getJSONObject(1).getString("title"));
		for (Object url : steps.getJSONObject(0).getJSONArray("imageList"))
			assertTrue(server.store.files.containsKey(url.toString().substring(url.toString().lastIndexOf('/') + 1)));
		String video = steps.getJSONObject(1).getString("videoUrl"), image = steps.getJSONObject(1).getString("videoImageUrl");
		assertEquals(clip.length(), server.store.files.get(video.substring(video.lastIndexOf('/') + 1)).length);
		assertTrue(image.endsWith(".jpg") && server.store.files.containsKey(image.substring(image.lastIndexOf('/') + 1)));
		// Still a draft (2) while in preview; after publishing the list reports 0.
		assertEquals(2, saveType(id));

		// 发布
		act.findViewById(R.id.btn_next).performClick();
		clickPopup(R.id.btn_first); // 发布
		// Publishing finishes asynchronously, so this polls for the share screen instead of idling
		// once.
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareSelectActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(id, share.getIntExtra("diaryID", 0));
		assertEquals(0, saveType(id));
	}

	@Test
	public void nextWithoutAClassStaysOnTheFirstStep() {
		loggedIn("吴教练");
		SpartaDiaryActivity act = openWizard();
		View next = act.findViewById(R.id.btn_next);
		// performClick runs the listener even on a disabled view, so the wizard still answers with
		// a toast and stays on 课程信息.
		assertFalse(next.isEnabled());
		next.performClick();
		idle();
		assertEquals("请先选择班级", ShadowToast.getTextOfLatestToast());
		assertEquals("课程信息", ((TextView) act.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void aClassWithoutRollCallsHasNoneToPick() {
		Store.Coach coach = loggedIn("郑教练");
		team(coach, "新班", "小刚");
		final SpartaDiaryActivity act = openWizard();
		act.findViewById(R.id.rl_class).performClick();
		select(act, 0);
		waitUntil(() -> historyLoaded(act));
		act.findViewById(R.id.rl_student).performClick();
		assertEquals("该班级没有考勤记录哦。", ShadowToast.getTextOfLatestToast());
		assertNull(act.spartaDiary.teamCheck);
	}

	@Test
	public void cancellingOnTheFirstStepSavesADraftOrDropsIt() throws Exception {
		Store.Coach coach = loggedIn("冯教练");
		Store.Team t = team(coach, "田径班", "小强");
		SpartaDiaryActivity act = openWizard();
		act.findViewById(R.id.rl_class).performClick();
		select(act, 0);
		((EditText) act.findViewById(R.id.et_sport)).setText("跳远");
		act.findViewById(R.id.iv_title_cancel).performClick();
		clickPopup(R.id.btn_first); // 保存草稿
		waitUntil(() -> act.isFinishing());
		// The draft just saved is taken to be the first entry on the first page of ten.
		JSONObject draft = call("diaryPro.list", "pageNumber", "1", "pageSize", "10").getJSONArray("diaryResponseList").getJSONObject(0);
		assertEquals(2, draft.getIntValue("saveType"));
		assertEquals("跳远", call("diaryPro.detail", "diaryProId", draft.getString("diaryId")).getString("sportName"));

		SpartaDiaryActivity again = openWizard();
		again.findViewById(R.id.rl_class).performClick();
		select(again, 0);
		again.findViewById(R.id.iv_title_cancel).performClick();
		clickPopup(R.id.btn_second); // 不保存
		// Dropping finishes the activity at once, unlike saving, which has to be waited for.
		assertTrue(again.isFinishing());
		// The list still holds only the first draft; 不保存 adds nothing.
		assertEquals(1, call("diaryPro.list", "pageNumber", "1", "pageSize", "10").getJSONArray("diaryResponseList").size());
	}

	/** saveType of the coach's diary as the diary list reports it (2 = draft). */
	static int saveType(int id) throws Exception {
		// Only the first page of ten is searched. An id that is not found there gives -1.
		for (Object o : call("diaryPro.list", "pageNumber", "1", "pageSize", "10").getJSONArray("diaryResponseList"))
			if (((JSONObject) o).getIntValue("diaryId") == id) return ((JSONObject) o).getIntValue("saveType");
		return -1;
	}

	/** The class's roll calls (10031) have arrived in step 1 (the row is enabled before they do). */
	private static boolean historyLoaded(SpartaDiaryActivity act) throws Exception {
		// Reads private fields by name, so renaming firstFragment or data fails here at runtime
		// with NoSuchFieldException.
		java.lang.reflect.Field f = SpartaDiaryActivity.class.getDeclaredField("firstFragment");
		f.setAccessible(true);
		java.lang.reflect.Field d = com.garremex.checkin.fragment.SpartaFirstFragment.class.getDeclaredField("data");
		d.setAccessible(true);
		return d.get(f.get(act)) != null;
	}
}
