package com.garremex.checkin.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.DiaryDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.NewDiaryEditAcitity;
import com.garremex.checkin.activity.SpartaDiaryDetailActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.SimpleDiaryEntity;
import com.garremex.checkin.view.TextureVideoView;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.pridatra.common.SharedPreferencesMgr;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Home's diary lists (DiaryFragment) and a diary's detail (DiaryDetailActivity): pages, recommended tab, text, photos,
 * reviews in pages, edit, delete, share menu. */
public class DiaryListTest extends AppTest {


	/** A text diary of the coach holding this session; returns its id. */
	static int textDiary(String session, String text, int saveType) {
		// The text goes into the JSON unescaped, so it must not hold a double quote or a
		// backslash. saveType 2 marks a draft and 0 a published diary.
		return post(session, "method", "diary.create", "saveType", "" + saveType,
				"comments", "{\"comments\":[{\"content\":\"" + text + "\",\"commentType\":0}]}").getIntValue("diaryId");
	}

	/**
	 * Idling the main looper runs the work posted by the drawer click, so the diary lists exist
	 * once this returns.
	 */
	static HomeActivity diaryTab() {
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.findViewById(R.id.log_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home;
	}

	/** Lays the list out tall enough to show every row, as on a screen. */
	static void layOut(View v) {
		// Only laid-out rows have child views, so getChildAt(i) finds row i only after this. Child
		// 0 and position 0 are the list header.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 20000);
	}

	/** A finger drags the list by dy pixels (down > 0: pull to refresh, up < 0: pull to load more). */
	static void drag(View v, float dy) {
		// There are no MOVE events, only DOWN and UP 300 ms apart. The start y of 5000 falls
		// inside the 20000-pixel layout, so call layOut first.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 5000 + dy, 0));
	}

	@Test
	public void myDiariesPageByTenAndARowOpensTheDiary() {
		loggedIn("Coach Wang");
		String session = app().getSession();
		// Twelve diaries, the newest (12) a draft, so page 1 holds 12 down to 3 and page 2 holds 2
		// and 1.
		for (int i = 1; i <= 12; i++) textDiary(session, "第" + i + "次课", i == 12 ? 2 : 0);

		HomeActivity home = diaryTab();
		final XListView list = (XListView) home.findViewById(R.id.listview);
		// The header plus a page of 10 rows.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 10);
		assertTrue(list.getPullLoadEnable());
		SimpleDiaryEntity newest = (SimpleDiaryEntity) list.getItemAtPosition(1);
		assertEquals("第12次课", newest.content);
		layOut(list);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tag).getVisibility()); // 草稿标记
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tag).getVisibility());

		drag(list, -400); // 上拉加载第 2 页
		waitUntil(() -> list.getAdapter().getCount() == 1 + 12);
		// Load-more turns off once a page comes back short: 2 rows instead of 10.
		assertFalse(list.getPullLoadEnable());
		assertEquals("第1次课", ((SimpleDiaryEntity) list.getItemAtPosition(12)).content);
		// The cached "diary_list" holds the page just loaded, not the whole list.
		assertTrue(SharedPreferencesMgr.getString("diary_list", "").contains("第1次课"));
		assertFalse(SharedPreferencesMgr.getString("diary_list", "").contains("第12次课"));

		textDiary(session, "第13次课", 0);
		// The rows changed, so lay out again before dragging.
		layOut(list);
		drag(list, 400); // 下拉刷新：回到第 1 页
		waitUntil(() -> ((SimpleDiaryEntity) list.getItemAtPosition(1)).content.equals("第13次课"));
		// A refresh replaces the rows rather than appending, so the count drops back to 1 + 10.
		assertEquals(1 + 10, list.getAdapter().getCount());

		layOut(list);
		// Diary 13 took row 1, so row 2 is the earlier newest draft and its intent carries
		// saveType 2.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(DiaryDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newest.diaryId + "", open.getStringExtra("diaryId"));
		assertEquals("diary", open.getStringExtra("type"));
		assertEquals(2, open.getIntExtra("saveType", -1));
	}

	@Test
	public void sharedDiariesOfOthersShowOnTheRecommendedTabAndOpenAsRecommended() {
		loggedIn("Coach Zhao");
		String other = app().getSession();
		// Both diaries are shared but only the published one may be recommended. The next login
		// switches coach, so these show as someone else's.
		int published = textDiary(other, "蝶泳分解动作", 0);
		int draft = textDiary(other, "草稿不该被推荐", 2);
		post(other, "method", "diary.saveShareDiary", "diaryId", "" + published, "channel", "qq");
		post(other, "method", "diary.saveShareDiary", "diaryId", "" + draft, "channel", "qq");
		loggedIn("Coach Sun");

		HomeActivity home = diaryTab();
		final XListView fav = (XListView) home.findViewById(R.id.fav_listview);
		waitUntil(() -> home.findViewById(R.id.iv_red_right).getVisibility() == View.VISIBLE); // 有新推荐
		// Let pending answers arrive before switching tabs.
		waitForAnswers();
		home.findViewById(R.id.tab_right_layout).performClick();
		// The recommended list spans the whole server, so other tests' diaries appear too. The
		// draft check therefore scans every row.
		waitUntil(() -> fav.getAdapter().getCount() > 1); // 全站推荐：别的测试分享的日记也在其中
		for (int i = 1; i < fav.getAdapter().getCount(); i++)
			assertFalse("草稿不该被推荐".equals(((SimpleDiaryEntity) fav.getItemAtPosition(i)).content));
		assertEquals("蝶泳分解动作", ((SimpleDiaryEntity) fav.getItemAtPosition(1)).content);
		assertEquals(View.VISIBLE, fav.getVisibility());
		// Opening the tab clears the new-recommendation dot.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_red_right).getVisibility());
		layOut(fav);
		assertTrue(texts(fav).contains("蝶泳分解动作"));

		fav.performItemClick(fav.getChildAt(1), 1, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(DiaryDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(published + "", open.getStringExtra("diaryId"));
		assertEquals("commend", open.getStringExtra("type"));
	}

	@Test
	public void aProDiaryRowOpensTheProDetailAndAnEmptyListSaysSo() {
		loggedIn("Coach Qian");
		HomeActivity home = diaryTab();
		// An empty list shows the no-history layout.
		waitUntil(() -> home.findViewById(R.id.no_history_layout).getVisibility() == View.VISIBLE);
		waitForAnswers();

		// The pro diary is created after the list loaded, so only a pull to refresh brings it in.
		JSONObject pro = post(app().getSession(), "method", "diaryPro.create", "comment", "自由泳测验", "saveType", "1");
		final XListView list = (XListView) home.findViewById(R.id.listview);
		layOut(list);
		drag(list, 400);
		waitUntil(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals(View.GONE, home.findViewById(R.id.no_history_layout).getVisibility());
		layOut(list);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SpartaDiaryDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(pro.getString("diaryProId"), open.getStringExtra("diaryId"));
		assertEquals(pro.getString("spartaUrl"), open.getStringExtra("url"));
	}


	/** A photo diary of the logged-in coach with its text; returns the id. */
	static int photoDiary(String text) {
		return post(app().getSession(), "method", "diary.create", "saveType", "0", "comments",
				"{\"comments\":[{\"content\":\"" + text + "\",\"imageExtFileName\":\"jpg\",\"commentType\":0}]}")
				.getIntValue("diaryId");
	}

	/** A reader writes a review on the diary's shared web page. */
	static void review(int diaryId, String text) {
		try {
			// The review text is URL-encoded into the path. getResponseCode sends the request.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/page/diary/"
					+ diaryId + "/review/" + URLEncoder.encode(text, "UTF-8")).openConnection();
			assertEquals(200, c.getResponseCode());
			c.disconnect();
		} catch (Exception e) {
			// Wrapped so callers need not declare IOException. A failed status assertion is an
			// Error and passes through unwrapped.
			throw new RuntimeException(e);
		}
	}

	/** Home -> diary tab -> the first row of my diaries. */
	static DiaryDetailActivity openFirstRow() {
		HomeActivity home = diaryTab();
		final XListView list = (XListView) home.findViewById(R.id.listview);
		// More than 1 means the header plus at least one diary.
		waitUntil(() -> list.getAdapter().getCount() > 1);
		layOut(list);
		list.performItemClick(list.getChildAt(1), 1, 0);
		return next(home, DiaryDetailActivity.class);
	}

	@Test
	public void theDiaryShowsItsTextPhotoAndReviewsPageByPage() {
		loggedIn("Coach Gao");
		int id = photoDiary("水中换气练习");
		// Twelve reviews make a full first page plus a second one.
		for (int i = 1; i <= 12; i++) review(id, "评论" + i);

		final DiaryDetailActivity detail = openFirstRow();
		final RecyclerView rv = (RecyclerView) detail.findViewById(R.id.recyclerview_vertical);
		waitUntil(() -> rv.getChildCount() > 0);
		String shown = texts(rv);
		assertTrue(shown.contains("水中换气练习"));
		assertTrue(shown.contains("共12条评论"));
		assertTrue(shown.contains("评论12"));
		// The trailing newline keeps "评论1" from matching inside "评论12". The same holds below.
		assertFalse(shown.contains("评论2\n"));
		assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.log_iv).getVisibility()); // 照片

		// The last child is the load-more row.
		rv.getChildAt(rv.getChildCount() - 1).performClick(); // 加载更多
		waitUntil(() -> texts(rv).contains("评论1\n"));
		assertTrue(texts(rv).contains("评论2\n"));
		// 15 children: header, photo, review header and 12 reviews, with no load-more row left.
		assertEquals(1 + 1 + 1 + 12, rv.getChildCount()); // 头、照片、评论头、12 条评论，不再有"更多"
	}

	@Test
	public void editHandsTheDiaryToTheEditorAndDeleteAsksFirst() {
		loggedIn("Coach Lin");
		final int id = photoDiary("自由泳划手");
		final DiaryDetailActivity detail = openFirstRow();
		// The more button stays disabled until the diary has loaded.
		waitUntil(() -> detail.findViewById(R.id.btn_more).isEnabled());

		detail.findViewById(R.id.btn_more).performClick();
		DiaryWriteTest.popup(1); // 编辑
		// Peek, not get, so next() can still take the intent.
		Intent toEdit = shadowOf(detail).peekNextStartedActivity();
		assertEquals(id + "", toEdit.getStringExtra("diaryId"));
		@SuppressWarnings("unchecked")
		ArrayList<SimpleCommentEntity> comments = (ArrayList<SimpleCommentEntity>) toEdit.getSerializableExtra("commentsList");
		assertEquals("自由泳划手", comments.get(0).content);
		final NewDiaryEditAcitity edit = next(detail, NewDiaryEditAcitity.class);
		EditText text = (EditText) edit.findViewById(R.id.edt_content);
		// The editor ends the loaded text with a newline.
		assertEquals("自由泳划手\n", text.getText().toString());
		assertEquals(1, DiaryWriteTest.photosOf(edit).getRealyCount());
		text.setText("自由泳划手，高肘");
		edit.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		JSONObject d = post(app().getSession(), "method", "diary.getDiaryDetail", "diaryId", "" + id);
		assertEquals("自由泳划手，高肘", d.getJSONArray("commentList").getJSONObject(0).getString("content"));
		// Editing replaces the one comment rather than adding another.
		assertEquals(1, d.getJSONArray("commentList").size());

		detail.findViewById(R.id.btn_more).performClick();
		DiaryWriteTest.popup(3); // 删除
		// The second button of the confirm prompt confirms.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_treat_second).performClick(); // 确定
		waitUntil(() -> detail.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Asking for a deleted diary answers code 1.
		assertEquals(1, post(app().getSession(), "method", "diary.getDiaryDetail", "diaryId", "" + id)
				.getIntValue("code"));
	}

	@Test
	public void onMobileDataADiarysClipStartsWhenItsPlayIconIsTapped() {
		loggedIn("Coach Ma");
		JSONObject d = post(app().getSession(), "method", "diary.create", "saveType", "0", "comments",
				"{\"comments\":[{\"content\":\"仰泳\",\"commentType\":1,\"videoExtFileName\":\"mp4\",\"imageExtFileName\":\"jpg\"}]}");
		String url = server.fileUrl(d.getJSONArray("keys").getString(0));
		// The server stores the clip's bytes under its key. The player is told that the local
		// cache file lasts 5000 ms and prepares with no delay.
		server.store.files.put(d.getJSONArray("keys").getString(0), "仰泳的视频".getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DataMgr.getVideoFile(url).getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		final DiaryDetailActivity detail = openFirstRow();
		final RecyclerView rv = (RecyclerView) detail.findViewById(R.id.recyclerview_vertical);
		waitUntil(() -> rv.getChildCount() > 1);
		final WaterMarkVideoView player = (WaterMarkVideoView) rv.getChildAt(1).findViewById(R.id.watermark_video_view);
		waitForAnswers();
		// Not on wifi, so nothing downloads until the play icon is tapped.
		assertFalse(DataMgr.getVideoFile(url).exists()); // 非 wifi：不自动下载

		rv.getChildAt(1).findViewById(R.id.icon_video).performClick();
		waitUntil(() -> player.getVisibility() == View.VISIBLE);
		((TextureVideoView) player.findViewById(R.id.video_view)).onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		assertEquals(TextureVideoView.State.PLAY, player.getStat());
	}

	@Test
	public void aDiaryDeletedMeanwhileCannotBeOpened() {
		loggedIn("Coach Xu");
		int id = photoDiary("已删除");
		post(app().getSession(), "method", "diary.deleteDiary", "diaryId", "" + id);
		// Opened straight from extras, since the deleted diary has no row to tap.
		final DiaryDetailActivity detail = launch(DiaryDetailActivity.class,
				new Intent().putExtra("diaryId", id + "").putExtra("type", "diary"));
		waitUntil(() -> "日记不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.findViewById(R.id.btn_more).isEnabled());
	}

	/** Whether the diary is in the recommended list (the stand-in recommends a published diary once it is shared). */
	static boolean recommended(int id) {
		// Only the first 100 recommendations are searched.
		for (Object o : post(app().getSession(), "method", "diaryPro.recommendList", "pageNumber", "1",
				"pageSize", "100").getJSONArray("diaryResponseList"))
			if (((JSONObject) o).getIntValue("diaryId") == id) return true;
		return false;
	}

	@Test
	public void sharingFromTheDetailMenuIsReported() {
		loggedIn("Coach He");
		final int id = photoDiary("出发练习");
		final DiaryDetailActivity detail = openFirstRow();
		waitUntil(() -> detail.findViewById(R.id.btn_more).isEnabled());
		assertFalse(recommended(id));

		detail.findViewById(R.id.btn_more).performClick();
		DiaryWriteTest.popup(2); // 分享
		// Sharing is reported to the server, which then recommends the diary. The detail screen
		// finishes.
		DiaryWriteTest.popup(1); // 朋友圈
		waitUntil(() -> recommended(id));
		assertTrue(detail.isFinishing());
	}
}
