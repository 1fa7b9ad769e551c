package com.garremex.checkin.video;

import static com.garremex.checkin.video.VideoRecordTest.back;
import static com.garremex.checkin.video.VideoRecordTest.idle;
import static com.garremex.checkin.video.VideoRecordTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.DiaryDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.ShareSelectActivity;
import com.garremex.checkin.activity.VideoDiaryEditAcitity;
import com.garremex.checkin.activity.VideoListActivity;
import com.garremex.checkin.activity.VideoPreviewActivity;
import com.garremex.checkin.activity.VideoRecordActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.view.TextureVideoView;
import com.garremex.checkin.view.WaterMarkVideoView;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;
import com.garremex.stub.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** The clip library (Home's tab and the picker), the clip preview, and video diaries written from clips. */
public class VideoDiaryTest extends AppTest {

	static Diary_VideoDao dao() {
		return CheckInApp.getDaoSession(app()).getDiary_VideoDao();
	}

	/** A clip as the recorder leaves it: the mp4 and its jpg in the video cache, a row in the library. */
	static Diary_Video clip(String desc, int coachId) throws IOException {
		// nanoTime gives each clip its own base name. The mp4 and jpg of one clip share that name,
		// and two clips in one test do not collide.
		String base = DataMgr.getVideoCachePath() + File.separator + System.nanoTime();
		byte[] mp4 = ("mp4 of " + desc).getBytes("UTF-8");
		Files.write(new File(base + ".mp4").toPath(), mp4);
		FileOutputStream out = new FileOutputStream(base + ".jpg");
		Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Registers 5000 ms of media for the path so that ShadowMediaPlayer can prepare it; this
		// matches the 5-second duration stored below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + ".mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Diary_Video v = new Diary_Video();
		v.set_create_time("" + System.currentTimeMillis());
		v.set_local_path(base + ".mp4");
		v.set_img_thumbnail(base + ".jpg");
		v.set_video_duration(5);
		v.set_video_desc(desc);
		v.set_video_watermark_url("default");
		v.set_coach_id(coachId);
		dao().insert(v);
		return v;
	}

	static HomeActivity home(int menuItem) {
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(menuItem).performClick();
		idle(0);
		return home;
	}

	/** Home → 训练日记 → "+" → 视频: the editor, which opens the library as a picker right away. */
	static VideoDiaryEditAcitity newVideoDiary(HomeActivity home) {
		home.findViewById(R.id.btn_right).performClick();
		idle(0);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_third).performClick();
		idle(0);
		return open(home, VideoDiaryEditAcitity.class);
	}

	static void pick(VideoDiaryEditAcitity edit, int position) {
		VideoListActivity list = open(edit, VideoListActivity.class);
		idle(0);
		// Grid positions follow the newest-first order. With two clips, position 0 is the one
		// created last.
		shadowOf((GridView) list.findViewById(R.id.gridview)).performItemClick(position);
		list.findViewById(R.id.btn_finish).performClick();
		back(edit, list);
	}

	@Test
	public void libraryOnHomeListsClipsNewestFirstAndPreviewDeletesOne() throws IOException {
		Store.Coach c = loggedIn("孙教练");
		Diary_Video older = clip("传球", c.id);
		clip("射门", c.id);
		HomeActivity home = home(R.id.video_layout);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// The later clip, 射门, comes first; texts ends every item with a newline.
		assertEquals("射门\n传球\n", texts(grid));

		shadowOf(grid).performItemClick(0);
		VideoPreviewActivity first = open(home, VideoPreviewActivity.class);
		// Adding to a diary sends the clip as the "video" extra and closes this preview.
		first.findViewById(R.id.btn_add_diary).performClick();
		Intent toDiary = shadowOf(first).getNextStartedActivity();
		assertEquals(VideoDiaryEditAcitity.class.getName(), toDiary.getComponent().getClassName());
		assertEquals("射门", ((Diary_Video) toDiary.getSerializableExtra("video")).get_video_desc());
		assertTrue(first.isFinishing());

		// preview: the clip plays with its watermark, then delete after the confirmation
		shadowOf(grid).performItemClick(1);
		VideoPreviewActivity preview = open(home, VideoPreviewActivity.class);
		idle(0);
		WaterMarkVideoView player = (WaterMarkVideoView) preview.findViewById(R.id.watermark_video_view);
		assertEquals("传球", texts(preview.findViewById(R.id.txt_desc)).trim());
		preview.findViewById(R.id.btn_drop).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming removes the library row and both cache files, as the checks below show.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(home, preview);
		assertEquals("射门\n", texts(grid));
		assertEquals(1, dao().loadAll().size());
		assertFalse(new File(older.get_local_path()).exists());
		assertFalse(new File(older.get_img_thumbnail()).exists());
	}

	@Test
	public void pickerWithoutClipsRecordsANewOne() {
		loggedIn("李教练");
		VideoDiaryEditAcitity edit = newVideoDiary(home(R.id.log_layout));
		VideoListActivity list = open(edit, VideoListActivity.class);
		idle(0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_video).getVisibility());
		list.findViewById(R.id.btn_start_record).performClick();
		assertEquals(VideoRecordActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void writeAVideoDiaryFromHomeAndPublishIt() throws IOException {
		Store.Coach c = loggedIn("钱教练");
		Diary_Video chosen = clip("运球", c.id);
		clip("投篮", c.id);
		VideoDiaryEditAcitity edit = newVideoDiary(home(R.id.log_layout));
		// 投篮 was created last and sits at position 0, so position 1 is 运球, the chosen clip.
		pick(edit, 1);
		((EditText) edit.findViewById(R.id.edt_content)).setText("今天练运球");
		edit.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(ShareSelectActivity.class.getName(), share.getComponent().getClassName());
		int diaryId = share.getIntExtra("diaryID", 0);
		assertTrue(diaryId > 0);

		// the clip and its thumbnail went up under the keys of the answer; the library row knows where
		String mp4Key = null, jpgKey = null;
		for (Map.Entry<String, byte[]> f : server.store.files.entrySet()) {
			// Upload keys start with "d<diaryId>-"; diary 7, for example, gives "d7-…". The last
			// match of each extension is kept.
			if (f.getKey().startsWith("d" + diaryId + "-") && f.getKey().endsWith(".mp4")) mp4Key = f.getKey();
			if (f.getKey().startsWith("d" + diaryId + "-") && f.getKey().endsWith(".jpg")) jpgKey = f.getKey();
		}
		assertNotNull(jpgKey);
		assertArrayEquals(Files.readAllBytes(new File(chosen.get_local_path()).toPath()), server.store.files.get(mp4Key));
		// The library row now holds the server URL. The detail page's edit below hands over this
		// row's local path.
		assertEquals(server.fileUrl(mp4Key), dao().load(chosen.getId()).get_server_path());

		// editing it from its page hands the editor the library's clip: nothing is downloaded again
		DiaryDetailActivity detail = launch(DiaryDetailActivity.class,
				new Intent().putExtra("diaryId", diaryId + "").putExtra("type", "diary"));
		waitUntil(() -> detail.findViewById(R.id.btn_more).isEnabled());
		detail.findViewById(R.id.btn_more).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_first).performClick(); // 编辑
		Diary_Video toEdit = (Diary_Video) shadowOf(detail).getNextStartedActivity().getSerializableExtra("video");
		assertEquals(chosen.get_local_path(), toEdit.get_local_path());
	}

	@Test
	public void removingTheClipLeavesNothingToPublishUntilOneIsPicked() throws IOException {
		Store.Coach c = loggedIn("赵教练");
		clip("运球", c.id);
		VideoDiaryEditAcitity edit = newVideoDiary(home(R.id.log_layout));
		pick(edit, 0);
		shadowOf((GridView) edit.findViewById(R.id.grid_photo)).performItemClick(0);
		VideoPreviewActivity preview = open(edit, VideoPreviewActivity.class);
		preview.findViewById(R.id.btn_drop).performClick(); // type 1: no confirmation
		back(edit, preview);
		assertFalse(edit.findViewById(R.id.btn_finish).isEnabled());

		shadowOf((GridView) edit.findViewById(R.id.grid_photo)).performItemClick(0); // the empty slot opens the library
		pick(edit, 0);
		assertTrue(edit.findViewById(R.id.btn_finish).isEnabled());
	}

	@Test
	public void editingADiaryWhoseClipIsOnlyOnTheServerDownloadsItFirst() {
		loggedIn("吴教练");
		byte[] bytes = "clip kept by the server".getBytes();
		// The key follows the "d<diaryId>-" pattern for diary "1", the id passed to the editor
		// below.
		server.store.files.put("d1-77.mp4", bytes);
		Diary_Video remote = new Diary_Video();
		remote.set_server_path(server.fileUrl("d1-77.mp4"));
		remote.set_img_thumbnail(server.fileUrl("d1-78.jpg"));
		remote.set_video_desc("远程");
		SimpleCommentEntity comment = new SimpleCommentEntity();
		comment.commentId = 5;
		comment.content = "旧内容";
		comment.memberList = new ArrayList<>();
		ArrayList<SimpleCommentEntity> comments = new ArrayList<>();
		comments.add(comment);
		Intent in = new Intent();
		in.putExtra("video", remote);
		in.putExtra("commentsList", comments);
		in.putExtra("content", "");
		in.putExtra("diaryId", "1");
		VideoDiaryEditAcitity edit = launch(VideoDiaryEditAcitity.class, in);
		final GridView grid = (GridView) edit.findViewById(R.id.grid_photo);

		// The grid item has no local path until the download has finished; the wait ends once the
		// path is set.
		waitUntil(() -> ((Diary_Video) grid.getAdapter().getItem(0)).get_local_path() != null);
		String local = ((Diary_Video) grid.getAdapter().getItem(0)).get_local_path();
		// readAllBytes throws the checked IOException, which this method does not declare, so it
		// is rethrown as AssertionError to fail the test.
		try {
			assertArrayEquals(bytes, Files.readAllBytes(new File(local).toPath()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
