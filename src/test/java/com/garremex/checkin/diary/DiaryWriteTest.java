package com.garremex.checkin.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.ImageGridActivity;
import com.garremex.checkin.activity.NewDiaryEditAcitity;
import com.garremex.checkin.activity.PhotoViewActivity;
import com.garremex.checkin.activity.ShareSelectActivity;
import com.garremex.checkin.activity.SimpleCourseActivity;
import com.garremex.checkin.activity.SimpleMemberActivity;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Writing a photo diary (NewDiaryEditAcitity): album photos, preview/remove, @students, publish or draft, uploads. */
public class DiaryWriteTest extends AppTest {
	/**
	 * Static so the provider, which Robolectric creates itself, sees the files made in media().
	 */
	static File[] photos = new File[3];

	/** The system media store: the three photos of the camera folder. */
	public static class MediaProvider extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Values are placed by position, so the app's projection must have exactly these four
			// columns. Otherwise addRow throws.
			MatrixCursor c = new MatrixCursor(projection);
			// Thumbnail queries get an empty cursor.
			if (!uri.getPath().contains("thumbnails"))
				for (int i = 0; i < photos.length; i++)
					c.addRow(new Object[] { "" + (i + 1), photos[i].getAbsolutePath(), "cam", "Camera" });
			return c;
		}

	}

	@Before
	public void media() throws Exception {
		File dir = new File(app().getCacheDir(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < photos.length; i++) {
			photos[i] = new File(dir, "p" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(photos[i]);
			// Widths 64, 65 and 66 keep the three files distinct.
			Bitmap.createBitmap(64 + i, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// Registered under the media authority so the app's MediaStore queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Clicks the n-th button (1..4) of the app's bottom popup menu that is showing. */
	static void popup(int n) {
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		// n outside 1..4 throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.btn_first, R.id.btn_second, R.id.btn_third, R.id.btn_fourth };
		w.getContentView().findViewById(ids[n - 1]).performClick();
	}

	/** The editor as Home's new-diary popup opens it for "album", with the picks of the album's grid. */
	static NewDiaryEditAcitity newPhotoDiary(int... picks) {
		HomeActivity home = DiaryListTest.diaryTab();
		home.findViewById(R.id.btn_right).performClick();
		popup(1); // 相册
		NewDiaryEditAcitity edit = next(home, NewDiaryEditAcitity.class);
		pickFromAlbum(edit, picks);
		return edit;
	}

	static void pickFromAlbum(NewDiaryEditAcitity edit, int... picks) {
		// Intents are peeked so next() can take them and receiveResult can answer the same
		// requests.
		Intent toAlbum = shadowOf(edit).peekNextStartedActivity();
		AlbumActivity album = next(edit, AlbumActivity.class);
		shadowOf((ListView) album.findViewById(R.id.album_list)).performItemClick(0);
		Intent toGrid = shadowOf(album).peekNextStartedActivity();
		ImageGridActivity grid = next(album, ImageGridActivity.class);
		for (int p : picks) shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(p);
		grid.findViewById(R.id.bt).performClick();
		// Results flow back innermost first: grid to album, then album to editor.
		shadowOf(album).receiveResult(toGrid, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
	}

	static NewDiaryEditAcitity.GridAdapter photosOf(NewDiaryEditAcitity edit) {
		return (NewDiaryEditAcitity.GridAdapter) ((GridView) edit.findViewById(R.id.grid_photo)).getAdapter();
	}

	@Test
	public void aPhotoDiaryIsPublishedItsPhotosUploadedThenOfferedForSharing() {
		final Store.Coach c = loggedIn("Coach Liu");
		final NewDiaryEditAcitity edit = newPhotoDiary(0, 2);
		// Picks 0 and 2 make two photos.
		assertEquals(2, photosOf(edit).getRealyCount());
		((EditText) edit.findViewById(R.id.edt_content)).setText("今天练了仰泳");

		edit.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		Intent toShare = shadowOf(edit).getNextStartedActivity();
		assertEquals(ShareSelectActivity.class.getName(), toShare.getComponent().getClassName());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		JSONObject detail = post(app().getSession(), "method", "diary.getDiaryDetail", "diaryId",
				"" + toShare.getIntExtra("diaryID", 0));
		assertEquals("今天练了仰泳", detail.getJSONArray("commentList").getJSONObject(0).getString("content"));
		// One comment per photo, with the text in the first.
		assertEquals(2, detail.getJSONArray("commentList").size());
		for (int i = 0; i < 2; i++) {
			String url = detail.getJSONArray("commentList").getJSONObject(i).getString("imageUrl");
			// The last segment of each image URL is its key in the server's files, which proves
			// the upload.
			assertTrue(server.store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		}
		ShareContentItemEntity share = (ShareContentItemEntity) toShare.getSerializableExtra("shareContent");
		assertEquals("Coach Liu的训练日记", share.title);

		final int id = toShare.getIntExtra("diaryID", 0);
		ShareSelectActivity select = launch(ShareSelectActivity.class, toShare);
		// Without diary_type 1 there is no offer to post another.
		assertEquals(android.view.View.GONE, select.findViewById(R.id.tv_again).getVisibility());
		select.findViewById(R.id.btn_first).performClick(); // 微信好友
		waitUntil(() -> DiaryListTest.recommended(id)); // 分享回报后进入推荐
		assertTrue(select.isFinishing());
	}

	@Test
	public void aProDiaryMayBeFollowedByAnotherOneAndBackIsDone() {
		loggedIn("Coach Tang");
		JSONObject pro = post(app().getSession(), "method", "diaryPro.create", "comment", "接力", "saveType", "1");
		Intent in = new Intent().putExtra("shareContent", new ShareContentItemEntity())
				.putExtra("diaryID", pro.getIntValue("diaryProId")).putExtra("diary_type", 1);
		ShareSelectActivity select = launch(ShareSelectActivity.class, in);
		assertEquals(android.view.View.VISIBLE, select.findViewById(R.id.tv_again).getVisibility());
		select.findViewById(R.id.tv_again).performClick(); // 再发一条
		// Result code 1 asks for another diary. Back gives RESULT_OK and nothing is reported.
		assertEquals(1, shadowOf(select).getResultCode());

		select = launch(ShareSelectActivity.class, in);
		select.findViewById(R.id.tv_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertFalse(DiaryListTest.recommended(pro.getIntValue("diaryProId"))); // 没分享，不回报
	}

	/** Previews the first photo (PhotoViewActivity) and deletes it there. */
	static void removeFirstPhoto(NewDiaryEditAcitity edit) {
		// Position 0 is the add-photo cell, so 1 is the first photo.
		shadowOf((GridView) edit.findViewById(R.id.grid_photo)).performItemClick(1);
		Intent toView = shadowOf(edit).peekNextStartedActivity();
		PhotoViewActivity view = next(edit, PhotoViewActivity.class);
		view.findViewById(R.id.btn_del).performClick();
		// Back is pressed only if deleting left the viewer open, so a result exists either way.
		if (!view.isFinishing()) view.findViewById(R.id.btn_back).performClick();
		shadowOf(edit).receiveResult(toView, Activity.RESULT_OK, shadowOf(view).getResultIntent());
	}

	@Test
	public void aRemovedPhotoIsNotSentAndTaggedStudentsAreNotifiedAsSpans() {
		Store.Coach c = loggedIn("Coach Ma");
		Store.Team t = new Store.Team();
		t.id = server.store.nextId();
		t.coachId = c.id;
		t.name = "周六游泳班";
		t.createTime = Store.now();
		server.store.teams.put(t.id, t);
		Store.Member m = new Store.Member();
		m.id = server.store.nextId();
		m.teamId = t.id;
		m.name = "小明";
		m.phone = "13900000001";
		m.createTime = Store.now();
		server.store.members.put(m.id, m);

		final NewDiaryEditAcitity edit = newPhotoDiary(0, 1);
		removeFirstPhoto(edit);
		assertEquals(1, photosOf(edit).getRealyCount());

		EditText text = (EditText) edit.findViewById(R.id.edt_content);
		// The trailing space and end-of-text caret decide where the mention is inserted.
		text.setText("蛙泳打腿 ");
		text.setSelection(text.length());
		edit.findViewById(R.id.layout_at_member).performClick();
		Intent toCourse = shadowOf(edit).peekNextStartedActivity();
		final SimpleCourseActivity course = next(edit, SimpleCourseActivity.class);
		final ListView classes = (ListView) course.findViewById(R.id.listview);
		waitUntil(() -> classes.getAdapter().getCount() == 1);
		shadowOf(classes).performItemClick(0);
		Intent toMembers = shadowOf(course).peekNextStartedActivity();
		SimpleMemberActivity members = next(course, SimpleMemberActivity.class);
		final ListView people = (ListView) members.findViewById(R.id.listview);
		// The first row is the whole-team choice.
		waitUntil(() -> people.getAdapter().getCount() == 2); // 全体成员 + 小明
		shadowOf(people).performItemClick(1);
		members.findViewById(R.id.btn_finish).performClick();
		shadowOf(course).receiveResult(toMembers, Activity.RESULT_OK, shadowOf(members).getResultIntent());
		shadowOf(edit).receiveResult(toCourse, Activity.RESULT_OK, shadowOf(course).getResultIntent());
		assertEquals("蛙泳打腿 @小明 ", text.getText().toString());
		ForegroundColorSpan[] spans = text.getText().getSpans(0, text.length(), ForegroundColorSpan.class);
		// Only "@小明" is coloured, not the space after it.
		assertEquals(1, spans.length);
		assertEquals("@小明", text.getText().subSequence(text.getText().getSpanStart(spans[0]), text.getText().getSpanEnd(spans[0])).toString());

		edit.findViewById(R.id.btn_finish).performClick();
		// The second option publishes and notifies the tagged students.
		popup(2); // 发布并通知学员
		waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		int id = shadowOf(edit).getNextStartedActivity().getIntExtra("diaryID", 0);
		JSONObject detail = post(app().getSession(), "method", "diary.getDiaryDetail", "diaryId", "" + id);
		// The removed photo is not sent, so one comment remains.
		assertEquals(1, detail.getJSONArray("commentList").size());
		JSONObject first = detail.getJSONArray("commentList").getJSONObject(0);
		assertEquals("小明", first.getJSONArray("memberList").getJSONObject(0).getString("memberName"));
		String url = first.getString("imageUrl");
		assertEquals(photos[1].length() > 0, server.store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		JSONObject mine = post(app().getSession(), "method", "diaryPro.list", "pageNumber", "1");
		// Publishing with notice saves with saveType 1.
		assertEquals(1, mine.getJSONArray("diaryResponseList").getJSONObject(0).getIntValue("saveType"));
	}

	@Test
	public void anEmptyDiaryIsRefusedAndBackOffersToKeepADraft() {
		loggedIn("Coach Hu");
		final NewDiaryEditAcitity edit = newPhotoDiary(0);
		removeFirstPhoto(edit);
		assertFalse(edit.findViewById(R.id.btn_finish).isEnabled());
		// performClick calls the listener even on a disabled view, so the refusal toast still
		// shows.
		edit.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入图片或文字", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.edt_content)).setText("只写了一半");
		edit.findViewById(R.id.btn_cancel).performClick();
		popup(1); // 保存草稿
		waitUntil(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// A draft opens no share screen.
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
		JSONObject mine = post(app().getSession(), "method", "diaryPro.list", "pageNumber", "1");
		JSONObject d = mine.getJSONArray("diaryResponseList").getJSONObject(0);
		// Drafts are saved with saveType 2.
		assertEquals(2, d.getIntValue("saveType"));
		assertEquals("只写了一半", d.getString("content"));
	}

	@Test
	public void backKeyOnAWrittenDiaryOffersToKeepADraft() {
		loggedIn("Coach Qin");
		NewDiaryEditAcitity edit = newPhotoDiary(0);
		removeFirstPhoto(edit);
		((EditText) edit.findViewById(R.id.edt_content)).setText("还没写完");

		// Back on unsaved text prompts to keep a draft instead of finishing.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(edit.isFinishing());
		PopupWindow prompt = shadowOf(app()).getLatestPopupWindow();
		assertTrue(prompt.isShowing());
		assertEquals("保存草稿", ((TextView) prompt.getContentView().findViewById(R.id.tv_first)).getText().toString());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsAddedToTheDiary() throws Exception {
		loggedIn("Coach Lin");
		NewDiaryEditAcitity edit = newPhotoDiary(0);
		// The add cell at position 0 offers the camera.
		shadowOf((GridView) edit.findViewById(R.id.grid_photo)).performItemClick(0);
		popup(1); // 拍照
		Intent toCamera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
		Uri out = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the test writes the photo where the editor asked for it.
		Files.copy(photos[1].toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);

		shadowOf(edit).receiveResult(toCamera, Activity.RESULT_OK, new Intent());
		assertEquals(2, photosOf(edit).getRealyCount());
		assertFalse(edit.isFinishing());
	}
}
