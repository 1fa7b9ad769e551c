package com.garremex.checkin.activity.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.SimpleDiaryItemEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Publishing from activity/diary: diary create + upload on the backend stand-in, then the share sheet. */
public class DiaryPublishTest extends AppTest {

	private static File photo() throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static Intent started(android.app.Activity act) {
		return shadowOf(act).peekNextStartedActivity();
	}

	@Test
	public void textDiaryIsCreatedWithItsPhotoUploadedThenShared() throws Exception {
		loggedIn("王教练");
		SimpleDiaryItemEntity entry = new SimpleDiaryItemEntity();
		entry.content = "大家进步很快";
		entry.imageUrl = photo().getAbsolutePath();
		ArrayList<SimpleDiaryItemEntity> comments = new ArrayList<SimpleDiaryItemEntity>();
		comments.add(entry);
		Set<String> filesBefore = new HashSet<String>(server.store.files.keySet());

		final InvitedMemberAcativity act = launch(InvitedMemberAcativity.class,
				new Intent().putExtra("title", "周末训练").putExtra("comments", comments));
		act.findViewById(R.id.invite_publish).performClick();
		waitUntil(() -> started(act) != null);

		Intent share = started(act);
		assertEquals(DiaryShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("diaryType", -1));
		ShareContentItemEntity content = (ShareContentItemEntity) share.getSerializableExtra("shareData");
		assertNotNull(content.url);
		Set<String> uploaded = new HashSet<String>(server.store.files.keySet());
		uploaded.removeAll(filesBefore);
		assertEquals(1, uploaded.size());
		assertTrue(server.store.files.get(uploaded.iterator().next()).length > 0);
	}

	@Test
	public void photoDiaryIsRenderedCreatedAndUploadedThenShared() throws Exception {
		loggedIn("李教练");
		Set<String> filesBefore = new HashSet<String>(server.store.files.keySet());
		final PhotoDiaryActivity act = launch(PhotoDiaryActivity.class, new Intent().putExtra("photoUrl", photo().getAbsolutePath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, act.pageContainer.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		act.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> started(act) != null);

		Intent share = started(act);
		assertEquals(DiaryShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(1, share.getIntExtra("diaryType", -1));
		File rendered = new File(share.getStringExtra("imagePath"));
		Set<String> uploaded = new HashSet<String>(server.store.files.keySet());
		uploaded.removeAll(filesBefore);
		assertEquals(1, uploaded.size());
		assertArrayEquals(Files.readAllBytes(rendered.toPath()), server.store.files.get(uploaded.iterator().next()));
	}

	@Test
	public void remotePunchInImageIsDownloadedBeforeSharing() throws Exception {
		loggedIn("赵教练");
		byte[] image = Files.readAllBytes(photo().toPath());
		String key = "punch-" + System.nanoTime() + ".jpg";
		server.store.files.put(key, image);

		final DiaryShareActivity act = launch(DiaryShareActivity.class,
				new Intent().putExtra("diaryType", 2).putExtra("imagePath", server.fileUrl(key)));
		assertEquals("已保存至打卡历史中", ((android.widget.TextView) act.findViewById(R.id.savePhotoImgTip)).getText().toString());
		waitUntil(() -> !act.imagePath.startsWith("http"));

		assertArrayEquals(image, Files.readAllBytes(new File(act.imagePath).toPath()));
		waitUntil(() -> act.findViewById(R.id.loadingView).getVisibility() == View.GONE);

		// 服务器上没有的图片：不再等，说明下载失败，不留下缓存
		String missing = "missing-" + System.nanoTime() + ".jpg";
		final DiaryShareActivity failed = launch(DiaryShareActivity.class,
				new Intent().putExtra("diaryType", 2).putExtra("imagePath", server.fileUrl(missing)));
		waitUntil(() -> failed.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(DataMgr.getCahePath(), missing).exists());
	}

	@Test
	public void punchInCardWaitsForTheLocationThatTheBackendCannotAnswer() throws Exception {
		loggedIn("钱教练");
		final PunchInTemplateSelectActivity act = launch(PunchInTemplateSelectActivity.class,
				new Intent().putExtra("photoUrl", photo().getAbsolutePath()));
		waitUntil(() -> act.confirmButton.isEnabled());

		act.findViewById(R.id.title_share).performClick();
		assertEquals("定位中,请稍等。。。", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	@Test
	public void leavingTheAlbumWithoutAPhotoKeepsThePhotoDiaryOpen() throws Exception {
		loggedIn("孙教练");
		PhotoDiaryActivity act = launch(PhotoDiaryActivity.class, new Intent().putExtra("photoUrl", photo().getAbsolutePath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		act.findViewById(R.id.btnAddPhoto).performClick();
		Intent toAlbum = started(act);
		AlbumActivity album = next(act, AlbumActivity.class);
		album.findViewById(R.id.btn_back).performClick();
		shadowOf(act).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		assertFalse(act.isFinishing());
		assertEquals(1, act.pageContainer.getChildCount());
	}
}
