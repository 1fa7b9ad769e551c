package com.garremex.checkin.activity.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;

import com.garremex.checkin.model.campaign.Course;
import com.garremex.checkin.model.campaign.Org;
import com.garremex.checkin.model.campaign.OrgDetail;
import com.garremex.checkin.model.diary.SimpleDiaryItemEntity;
import com.garremex.checkin.model.jd.Resume;
import com.garremex.db.Diary_Video;
import com.pridatra.common.SharedPreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Editors of one paragraph and the plain web page of activity/diary. */
public class DiaryTextScreensTest extends AppTest {

	/**
	 * The screen opens with empty "add_content", so save starts disabled and becomes enabled only
	 * once text is typed. The text comes back under the same "add_content" key.
	 */
	@Test
	public void contentAddHandsTheEditedTextBack() {
		DiaryContentAddActivity act = launch(DiaryContentAddActivity.class,
				new Intent().putExtra("add_content", "").putExtra("add_title", "自我介绍"));
		assertEquals("自我介绍", ((TextView) act.findViewById(R.id.title_text)).getText().toString());
		assertFalse(act.saveButton.isEnabled());

		((EditText) act.findViewById(R.id.diary_content_edit)).setText("十年游泳教学");
		assertTrue(act.saveButton.isEnabled());
		// confirm_text finishes the screen with RESULT_OK and the typed text, as the next three
		// checks require.
		act.findViewById(R.id.confirm_text).performClick();

		ShadowActivity sa = shadowOf(act);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals("十年游泳教学", sa.getResultIntent().getStringExtra("add_content"));
	}

	@Test
	public void webPageLoadsTheGivenUrlUnderItsTitle() {
		WebViewCommonActivity act = launch(WebViewCommonActivity.class,
				new Intent().putExtra("url", server.fileUrl("help.html")).putExtra("title", "帮助"));
		assertEquals("帮助", ((TextView) act.findViewById(R.id.toolbarTitle)).getText().toString());
		// The web view must load the "url" extra exactly as given.
		assertEquals(server.fileUrl("help.html"), shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl());

		act.findViewById(R.id.back).performClick();
		assertTrue(act.isFinishing());
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once headers exist. Unwrapping means
	 * position 0 is the first detail item, not a header.
	 */
	private static ListAdapter details(Activity act, int listId) {
		ListAdapter a = ((ListView) act.findViewById(listId)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The editor's result comes back for the request the screen started. */
	private static void answer(Activity act, Class<?> started, Intent data) {
		// Reads the next started intent, so call this right after the click that opens the editor.
		// receiveResult needs that same intent so the screen gets back the request code it used.
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(started.getName(), in.getComponent().getClassName());
		shadowOf(act).receiveResult(in, Activity.RESULT_OK, data);
	}

	@Test
	public void boldTextOfTheLessonEditorIsHandedBackAsHtml() {
		LessonContentAddActivity act = launch(LessonContentAddActivity.class, new Intent());
		assertFalse(act.saveButton.isEnabled());
		// The style is chosen before the text is appended, so the new text is written in it. The
		// result must then carry a <b> tag.
		act.findViewById(R.id.thin_icon).performClick();
		((EditText) act.findViewById(R.id.content_edit_text)).append("每周六上课");
		assertTrue(act.saveButton.isEnabled());

		act.findViewById(R.id.add_text_save).performClick();
		String html = shadowOf(act).getResultIntent().getStringExtra("add_content");
		assertTrue(html, html.contains("<b>"));
		// fromHtml drops the tags. The paragraph it builds ends in newlines, hence the trim.
		assertEquals("每周六上课", Html.fromHtml(html).toString().trim());
	}

	@Test
	public void lessonNeedsTitleAndPriceAndReturnsTheEditedCourse() {
		Course course = new Course();
		LessonEditActivity act = launch(LessonEditActivity.class, new Intent().putExtra("course", course).putExtra("pay", true));
		act.titleEdit.setText("暑期游泳班");
		// Only the title is set, so saving must toast and keep the screen open.
		act.findViewById(R.id.save_action).performClick();
		assertEquals("标题与价格为必填项", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		act.priceEdit.setText("800");
		// Item 0 of the unwrapped detail list opens the paragraph editor. Its html comes back into
		// the course verbatim.
		details(act, R.id.detail_list).getView(0, null, null).findViewById(R.id.entry_content).performClick();
		answer(act, LessonContentAddActivity.class, new Intent().putExtra("add_content", "<p>共十节课</p>"));
		act.findViewById(R.id.save_action).performClick();

		assertTrue(act.isFinishing());
		Course result = (Course) shadowOf(act).getResultIntent().getSerializableExtra("course");
		assertEquals("暑期游泳班", result.courseTitle);
		assertEquals("800", result.coursePrice);
		assertEquals("<p>共十节课</p>", result.courseDetails.get(0).content);
	}

	@Test
	public void clubInfoEditorReturnsTheEditedParagraphs() {
		Org org = new Org();
		org.orgDetails.add(new OrgDetail("老的介绍", server.fileUrl("1.jpg")));
		OrgEditActivity act = launch(OrgEditActivity.class, new Intent().putExtra("orgList", org));
		OrgEditActivity.OrgDetailAdapter adapter = (OrgEditActivity.OrgDetailAdapter) details(act, R.id.org_detail_list);
		adapter.getView(0, null, null).findViewById(R.id.entry_content).performClick();
		answer(act, LessonContentAddActivity.class, new Intent().putExtra("add_content", "新的介绍"));
		// Removing the image clears the paragraph's mergeImageFileName. It also records the URL's
		// last segment, "1.jpg", in deleteFileNames.
		adapter.removeImage(0, server.fileUrl("1.jpg"));
		act.findViewById(R.id.header_right_btn).performClick();

		Org result = (Org) shadowOf(act).getResultIntent().getSerializableExtra("orgList");
		assertEquals("新的介绍", result.orgDetails.get(0).content);
		assertEquals("", result.orgDetails.get(0).mergeImageFileName);
		assertEquals("1.jpg", result.orgDetails.get(0).deleteFileNames);
	}

	@Test
	public void newWorkExperienceIsReturnedWithItsTimesAndSalary() {
		Resume resume = new Resume();
		AddExperienceActivity act = launch(AddExperienceActivity.class, new Intent().putExtra("resume", resume));
		act.positionEdit.setText("游泳教练");
		act.workplaceEdit.setText("海淀游泳馆");
		act.findViewById(R.id.start_time_text).performClick();
		// tv_enter accepts the picker's default date. A start time alone keeps save disabled.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		assertFalse(act.findViewById(R.id.save_text).isEnabled());
		act.findViewById(R.id.end_time_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
		act.findViewById(R.id.salary_text).performClick();
		// The salary picker is accepted at its default, so only salary >= 0 is asserted.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
		assertTrue(act.findViewById(R.id.save_text).isEnabled());

		act.findViewById(R.id.save_text).performClick();
		Resume result = (Resume) shadowOf(act).getResultIntent().getSerializableExtra("resume");
		// optType is 1 for an entry added on this screen.
		assertEquals(1, result.optType);
		assertEquals("游泳教练", result.jobPosition);
		assertEquals("海淀游泳馆", result.workplace);
		// Start time is four-digit year, two-digit month and two-digit day, joined by dashes.
		assertTrue(result.startTime.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(result.endTime.length() > 0);
		assertTrue(result.salary >= 0);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void diaryEditorHandsTitleAndParagraphsToThePublishScreen() {
		DiaryEditActivity act = launch(DiaryEditActivity.class, new Intent());
		act.titleInput.setText("周末训练");
		act.adapter.getView(0, null, null).findViewById(R.id.entry_content).performClick();
		answer(act, DiaryContentAddActivity.class, new Intent().putExtra("add_content", "大家进步很快"));
		act.findViewById(R.id.diary_edit_next).performClick();

		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(InvitedMemberAcativity.class.getName(), in.getComponent().getClassName());
		assertEquals("周末训练", in.getStringExtra("title"));
		ArrayList<SimpleDiaryItemEntity> comments = (ArrayList<SimpleDiaryItemEntity>) in.getSerializableExtra("comments");
		assertEquals(1, comments.size());
		assertEquals("大家进步很快", comments.get(0).content);
	}

	@Test
	public void diaryEditorsPictureMenuOpensTheAlbum() {
		DiaryEditActivity act = launch(DiaryEditActivity.class, new Intent());
		ListView list = (ListView) act.findViewById(R.id.diary_edit_list);
		// getChildAt counts header views, so child 1 is the first paragraph row.
		list.getChildAt(1).findViewById(R.id.entry_add_image).performClick(); // row 0 is the title header
		Dialog menu = ShadowDialog.getLatestDialog();
		TextView album = (TextView) menu.findViewById(R.id.textItem2);
		assertTrue(album.isShown());
		assertEquals("从相册选择", album.getText().toString());
		album.performClick();

		assertFalse(menu.isShowing());
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), in.getComponent().getClassName());
		// The album is opened with a limit of 8 pictures.
		assertEquals(8, in.getIntExtra("max_select", 0));
	}

	@Test
	public void videoDiaryHandsTitleAndVideoToThePublishScreen() throws Exception {
		File video = File.createTempFile("clip", ".mp4");
		// ShadowMediaPlayer plays only sources with registered info. This one lasts 8000 ms and
		// prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
		Diary_Video v = new Diary_Video(1L, 7, video.getAbsolutePath(), null, null, "", "default", 8, null);
		VideoDiaryActivity act = launch(VideoDiaryActivity.class, new Intent().putExtra("video", v));
		act.titleInput.setText("蛙泳分解动作");
		act.findViewById(R.id.title_share).performClick();

		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(InvitedMemberAcativity.class.getName(), in.getComponent().getClassName());
		// Type 1 tells the publish screen the diary is a video.
		assertEquals(1, in.getIntExtra("type", 0));
		assertEquals("蛙泳分解动作", in.getStringExtra("title"));
		assertEquals(video.getAbsolutePath(), ((Diary_Video) in.getSerializableExtra("videoComments")).get_local_path());
	}

	@Test
	public void editingAPublishedDiaryLeavesTheNewDiaryDraftAlone() {
		loggedIn("周教练");
		// The published diary's "content" is what the editor later shows as its title.
		int id = post(app().getSession(), "method", "diary.create", "saveType", "0", "content", "上周的训练",
				"comments", "{\"comments\":[{\"content\":\"蝶泳入门\",\"commentType\":0}]}").getIntValue("diaryId");
		// A new-diary draft is stored before the edit screen opens. Editing an existing diary must
		// never overwrite it.
		SharedPreferencesMgr.setString("diarySaveTitle", "没写完的新日记");
		ActivityController<DiaryEditActivity> c = Robolectric.buildActivity(DiaryEditActivity.class,
				new Intent(app(), DiaryEditActivity.class).putExtra("id", id)).setup();
		waitForAnswers();
		assertEquals("上周的训练", c.get().titleInput.getText().toString());

		// Six seconds of main-looper time lets any delayed draft save run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("没写完的新日记", SharedPreferencesMgr.getString("diarySaveTitle", ""));
		// Saving instance state is a second point where a draft could be written.
		c.pause().stop().saveInstanceState(new Bundle()); // as the system does when it may kill the screen
		assertEquals("没写完的新日记", SharedPreferencesMgr.getString("diarySaveTitle", ""));
	}
}
