package com.garremex.checkin.classes;

import static com.garremex.checkin.classes.ClassListTest.clickPopup;
import static com.garremex.checkin.classes.ClassListTest.members;
import static com.garremex.checkin.classes.ClassListTest.newTeam;
import static com.garremex.checkin.classes.ClassListTest.openClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.CheckInActivity;
import com.garremex.checkin.activity.CourseDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.EditStudentDetailActivity;
import com.garremex.checkin.activity.StudentDetailActivity;
import com.garremex.stub.server.Store;
import com.garremex.stub.server.TeamApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A student's detail (check-ins, photo) and editing, reached from Home's class list; changes made offline. */
public class StudentDetailTest extends AppTest {

	/** Home -> the class -> its first student. */
	private static StudentDetailActivity openStudent(CourseDetailActivity d) {
		((ListView) d.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		final StudentDetailActivity sd = next(d, StudentDetailActivity.class);
		final ListView l = (ListView) sd.findViewById(R.id.listview);
		waitUntil(() -> l.getHeaderViewsCount() == 1);
		// Idling after the header appears runs updates the load posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return sd;
	}

	private static EditStudentDetailActivity edit(StudentDetailActivity sd) {
		sd.findViewById(R.id.tv_edit).performClick();
		return next(sd, EditStudentDetailActivity.class);
	}

	/**
	 * Delivers from's result to the screen that started it. Call it only after from has finished.
	 */
	private static void back(Activity from, Activity to) {
		ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void detailPhotoEditAndRemoveAStudent() {
		Store.Coach c = loggedIn("Coach Lin");
		Store.Team t = newTeam(c, "Diving", "Ann", "13800000051", "Bob", "13800000052");
		final Store.Member ann = members(t).get(0);
		Store.Check k = new Store.Check();
		k.id = server.store.nextId();
		k.teamId = t.id;
		k.time = Store.now();
		k.memberStatus.put(ann.id, 1);
		server.store.checks.put(k.id, k);
		CourseDetailActivity d = openClass("Diving");

		// 学员详情：签到次数与记录
		final StudentDetailActivity sd = openStudent(d);
		ListView l = (ListView) sd.findViewById(R.id.listview);
		String shown = texts(l);
		// The check has no place, so it shows as 未知地点.
		assertTrue(shown, shown.contains("Ann\n13800000051\n") && shown.contains("未知地点"));
		assertEquals(2, l.getAdapter().getCount()); // 头 + 1 次签到

		// 换头像：拍照 -> 裁剪 -> 10106 -> 上传
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd.findViewById(R.id.iv_student).performClick();
		clickPopup(R.id.btn_first); // 拍照
		ShadowActivity.IntentForResult take = shadowOf(sd).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The camera returns no data, and the screen must go on to start the crop.
		shadowOf(sd).receiveResult(take.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(sd).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop hands back a 100 x 100 bitmap in the "data" extra.
		shadowOf(sd).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The avatar URL's last path segment is the name the upload was stored under.
		assertNotNull(server.store.files.get(ann.avatarUrl.substring(ann.avatarUrl.lastIndexOf('/') + 1)));
		while (shadowOf(sd).getNextStartedActivity() != null);

		// 编辑：改名改号
		EditStudentDetailActivity ed = edit(sd);
		assertEquals("13800000051", ((EditText) ed.findViewById(R.id.phone_et)).getText().toString());
		((EditText) ed.findViewById(R.id.name_et)).setText("Anna");
		((EditText) ed.findViewById(R.id.phone_et)).setText("13800000059");
		ed.findViewById(R.id.btn_finish).performClick();
		waitUntil(ed::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Anna", ann.name);
		assertEquals("13800000059", ann.phone);
		back(ed, sd);
		// The detail reloads once it gets the editor's result.
		waitUntil(() -> texts(sd.findViewById(R.id.listview)).contains("Anna\n13800000059\n"));

		// 移除学员 -> 回到班级
		EditStudentDetailActivity del = edit(sd);
		del.findViewById(R.id.btn_delete).performClick();
		clickPopup(R.id.btn_treat_second);
		waitUntil(del::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.members.get(ann.id));
		back(del, sd);
		// Removing the student also finishes the detail with RESULT_OK for the class screen.
		assertTrue(sd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sd).getResultCode());
	}

	@Test
	public void aPhoneNotOfElevenDigitsIsNotSaved() {
		Store.Coach c = loggedIn("Coach Kong");
		Store.Team t = newTeam(c, "Fencing", "Cid", "13800000061");
		Store.Member cid = members(t).get(0);
		EditStudentDetailActivity ed = edit(openStudent(openClass("Fencing")));
		((EditText) ed.findViewById(R.id.phone_et)).setText("138000006");
		ed.findViewById(R.id.btn_finish).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(!ed.isFinishing());
		// A refused save leaves the server's phone as it was.
		assertEquals("13800000061", cid.phone);
	}

	/**
	 * A null active network reads as offline; on is a connected wifi network.
	 */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void offlineAfterTheClassCameBackAPhoneAlreadyInItIsRefused() {
		Store.Coach c = loggedIn("Coach Yan");
		Store.Team t = newTeam(c, "Sailing", "Ann", "13800000083");
		CourseDetailActivity d = openClass("Sailing");
		network(false);
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(d);
		// Pausing and resuming offline reloads the class from the local copy.
		in.callActivityOnResume(d); // 断网回到班级
		d.findViewById(R.id.add_trainee_by_own).performClick();
		((EditText) d.findViewById(R.id.name_et)).setText("Bob");
		((EditText) d.findViewById(R.id.phone_et)).setText("13800000083");
		d.findViewById(R.id.btn_finish).performClick();
		// The duplicate is caught against the local list without a request. The button keeps its
		// "完成" text.
		assertEquals("手机号已存在", ShadowToast.getTextOfLatestToast());
		assertEquals("完成", ((TextView) d.findViewById(R.id.btn_finish)).getText().toString());
		assertTrue(texts(d.findViewById(R.id.listview)).contains("Ann"));
		assertEquals(1, members(t).size());
	}

	@Test
	public void changesMadeOfflineAreKeptAndSentWithTheNextClassList() {
		Store.Coach c = loggedIn("Coach Xu");
		Store.Team t = newTeam(c, "Rowing", "Ann", "13800000071");
		Store.Member ann = members(t).get(0);
		HomeActivity home = launch(HomeActivity.class, null);
		final ListView list = (ListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getHeaderViewsCount() == 1);
		CourseDetailActivity d = openClass("Rowing");
		d.findViewById(R.id.btn_check).performClick();
		CheckInActivity ci = next(d, CheckInActivity.class);
		final ListView cl = (ListView) ci.findViewById(R.id.listview);
		waitUntil(() -> cl.getAdapter().getCount() == 1);

		network(false);
		// 断网点名：Ann 已到
		ci.findViewById(R.id.btn_check_again).performClick();
		cl.performItemClick(null, 0, 0);
		ci.findViewById(R.id.btn_finish).performClick();
		clickPopup(R.id.btn_second);
		// An offline roll call still finishes the screen at once.
		assertTrue(ci.isFinishing());
		// 断网添加学员
		d.findViewById(R.id.add_trainee_by_own).performClick();
		((EditText) d.findViewById(R.id.name_et)).setText("Bob");
		((EditText) d.findViewById(R.id.phone_et)).setText("13800000072");
		d.findViewById(R.id.btn_finish).performClick();
		// 断网新建班级
		home.findViewById(R.id.add_course).performClick();
		((EditText) home.findViewById(R.id.course_et)).setText("Canoe");
		home.findViewById(R.id.btn_finish).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TeamApi teams = server.api(TeamApi.class);
		// Nothing has reached the server yet: no member, check or class.
		assertEquals(1, members(t).size());
		assertTrue(teams.checksOf(t.id).isEmpty());
		assertNull(ClassListTest.team(c, "Canoe"));

		// 联网后首页取班级列表时一并同步
		network(true);
		// The next online list load of Home sends all queued changes.
		HomeActivity again = launch(HomeActivity.class, null);
		final ListView l2 = (ListView) again.findViewById(R.id.listview);
		waitUntil(() -> l2.getAdapter() != null && texts(l2).contains("Canoe"));
		assertNotNull(ClassListTest.team(c, "Canoe"));
		assertEquals(2, members(t).size());
		// Bob is stored after Ann.
		assertEquals("Bob", members(t).get(1).name);
		assertEquals(1, teams.checksOf(t.id).size());
		assertEquals(Integer.valueOf(1), teams.checksOf(t.id).get(0).memberStatus.get(ann.id));

		// 已同步的只发一次：在线删掉的班级和学员，下次取列表不再重建
		server.store.teams.remove(ClassListTest.team(c, "Canoe").id);
		server.store.members.remove(members(t).get(1).id);
		launch(HomeActivity.class, null);
		waitForAnswers();
		assertNull(ClassListTest.team(c, "Canoe"));
		assertEquals(1, members(t).size());
	}
}
