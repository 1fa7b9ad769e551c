package com.garremex.checkin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.ShareSelectActivity;
import com.garremex.checkin.activity.SpartaDiaryActivity;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryReviewEntity;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.stub.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Pro diary, steps 4-5: saving uploads the photos with a progress popup, then the saved diary page is previewed and published. */
public class SpartaPreviewTest extends AppTest {

	@Test
	public void savedDiaryIsPreviewedAfterUploadAndCanBePublished() throws Exception {
		Store.Coach coach = loggedIn("李教练");
		Store.Team team = new Store.Team();
		// The team is stored on the stub server with the coach as owner, so the diary's team
		// exists there.
		team.id = server.store.nextId();
		team.coachId = coach.id;
		team.name = "游泳一班";
		server.store.teams.put(team.id, team);

		// A real JPEG on disk, so the upload has bytes to send.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "warmup.jpg");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		final SpartaDiaryActivity act = launch(SpartaDiaryActivity.class, null);
		// The diary is filled by hand rather than through the earlier steps; one process entry
		// with one photo.
		act.spartaDiary.team = new SimpleCourseEntity(team.id, team.name);
		act.spartaDiary.commentMemberList = new ArrayList<SpartaDiaryReviewEntity>();
		ArrayList<SimpleCommentEntity> photos = new ArrayList<SimpleCommentEntity>();
		SimpleCommentEntity p = new SimpleCommentEntity();
		p.imageExtFileName = photo.getAbsolutePath();
		photos.add(p);
		act.spartaDiary.processList = new ArrayList<SpartaDiaryCourseEntity>();
		act.spartaDiary.processList.add(new SpartaDiaryCourseEntity(0, "热身", "慢游两圈", photos, 0));
		act.setFragment(4, 0);
		// The step's fragment is attached asynchronously.
		waitUntil(() -> act.findViewById(R.id.btn_preview) != null);

		act.findViewById(R.id.btn_preview).performClick();
		waitUntil(() -> act.findViewById(R.id.web) != null);

		assertNotNull(act.spartaDiary.spartaUrl);
		WebView web = (WebView) act.findViewById(R.id.web);
		assertEquals(act.spartaDiary.spartaUrl, shadowOf(web).getLastLoadedUrl());
		boolean uploaded = false;
		// Uploaded photos are stored under keys starting "d<diaryProId>-", so a match proves this
		// diary's photo was uploaded.
		for (String key : server.store.files.keySet())
			uploaded |= key.startsWith("d" + act.spartaDiary.diaryProId + "-");
		assertTrue(uploaded);

		act.findViewById(R.id.btn_next).performClick(); // 完成 -> 发布方式
		act.onTreatClick(2, 1);
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareSelectActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets the saved diary's id; 0 is what a missing extra would read as.
		assertEquals(act.spartaDiary.diaryProId, share.getIntExtra("diaryID", 0));
	}
}
