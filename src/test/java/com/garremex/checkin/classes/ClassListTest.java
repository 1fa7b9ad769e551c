package com.garremex.checkin.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.stub.server.Store;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garremex.checkin.activity.ContactActivity;
import com.garremex.checkin.activity.CourseDetailActivity;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.stub.server.TeamApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home's class list (CourseListFragment): list, create, rename, delete. */
public class ClassListTest extends AppTest {

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void clickPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static Store.Team team(Store.Coach c, String name) {
		synchronized (server.store.teams) {
			for (Store.Team t : server.store.teams.values())
				if (t.coachId == c.id && t.name.equals(name)) return t;
		}
		return null;
	}

	static Store.Team newTeam(Store.Coach c, String name, String... members) {
		Store.Team t = new Store.Team();
		t.id = server.store.nextId();
		t.coachId = c.id;
		t.name = name;
		t.createTime = Store.now();
		server.store.teams.put(t.id, t);
		for (int i = 0; i < members.length; i += 2) {
			Store.Member m = new Store.Member();
			m.id = server.store.nextId();
			m.teamId = t.id;
			m.name = members[i];
			m.phone = members[i + 1];
			m.avatarUrl = "";
			server.store.members.put(m.id, m);
		}
		return t;
	}

	static List<Store.Member> members(Store.Team t) {
		return server.api(TeamApi.class).membersOf(t.id);
	}

	/** Home -> tap the class in the list -> its detail screen. */
	static CourseDetailActivity openClass(String name) {
		HomeActivity home = launch(HomeActivity.class, null);
		final ListView list = (ListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && texts(list).contains(name));
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (name.equals(((SimpleCourseEntity) list.getAdapter().getItem(i)).name)) list.performItemClick(null, i, i);
		final CourseDetailActivity d = next(home, CourseDetailActivity.class);
		final ListView ml = (ListView) d.findViewById(R.id.listview);
		waitUntil(() -> ml.getHeaderViewsCount() == 1);
		return d;
	}

	/** The phone's contacts (ContactsContract phones) a test fills. */
	public static class Contacts extends QueryProvider {
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) c.addRow(new Object[] { r[0], r[1], r[2], rows.indexOf(r) + 1 });
			return c;
		}

	}

	private HomeActivity home;
	private ListView list;

	private void openHome() {
		home = launch(HomeActivity.class, null);
		list = (ListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getHeaderViewsCount() == 1);
	}

	@Test
	public void createRenameAndDeleteAClassFromHome() {
		Store.Coach c = loggedIn("Coach Li");
		openHome();
		assertTrue(home.findViewById(R.id.no_class_layout).isShown());

		// 新建
		home.findViewById(R.id.add_course).performClick();
		((EditText) home.findViewById(R.id.course_et)).setText("Swim A");
		home.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(texts(list).contains("Swim A"));
		final Store.Team t = team(c, "Swim A");

		// 编辑 -> 点班级 -> 重命名 -> 完成
		home.findViewById(R.id.btn_right).performClick();
		list.performItemClick(null, 1, 1);
		clickPopup(R.id.btn_first);
		EditText et = (EditText) list.findViewById(R.id.et_course_name);
		assertTrue(et.isShown());
		et.setText("Swim B");
		home.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> "Swim B".equals(t.name) && texts(list).contains("Swim B"));

		// 编辑 -> 点班级 -> 删除 -> 确认
		home.findViewById(R.id.btn_right).performClick();
		list.performItemClick(null, 1, 1);
		clickPopup(R.id.btn_second);
		clickPopup(R.id.btn_treat_second);
		waitUntil(() -> server.store.teams.get(t.id) == null && list.getAdapter().getCount() == 1);
		assertTrue(home.findViewById(R.id.no_class_layout).isShown());
	}

	@Test
	public void aRenameAndADeleteMadeOfflineReachTheServerWithTheNextList() {
		Store.Coach c = loggedIn("Coach Pan");
		Store.Team polo = newTeam(c, "Polo"), golf = newTeam(c, "Golf"); // 列表：Golf, Polo
		openHome();
		StudentDetailTest.network(false);
		// 断网：Golf 改名
		home.findViewById(R.id.btn_right).performClick();
		list.performItemClick(null, 1, 1);
		clickPopup(R.id.btn_first);
		((EditText) list.findViewById(R.id.et_course_name)).setText("Mini Golf");
		home.findViewById(R.id.btn_finish).performClick();
		// 断网：删除 Polo
		home.findViewById(R.id.btn_right).performClick();
		list.performItemClick(null, 2, 2);
		clickPopup(R.id.btn_second);
		clickPopup(R.id.btn_treat_second);
		assertEquals("Golf", golf.name);
		// 断网：新建 Judo；列表随之增删
		home.findViewById(R.id.add_course).performClick();
		((EditText) home.findViewById(R.id.course_et)).setText("Judo");
		home.findViewById(R.id.btn_finish).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String shown = texts(list);
		assertTrue(shown, shown.contains("Judo") && shown.contains("Mini Golf") && !shown.contains("Polo"));

		StudentDetailTest.network(true);
		launch(HomeActivity.class, null);
		waitForAnswers();
		assertEquals("Mini Golf", golf.name);
		assertNull(server.store.teams.get(polo.id));
	}

	@Test
	public void aClassCreatedOfflineAfterAFailedFirstLoadIsKept() {
		Store.Coach c = loggedIn("Coach Tang");
		String session = app().getSession();
		server.store.sessions.remove(session); // 首次取列表失败
		openHome();
		StudentDetailTest.network(false);
		home.findViewById(R.id.add_course).performClick();
		((EditText) home.findViewById(R.id.course_et)).setText("Canoe");
		home.findViewById(R.id.btn_finish).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.findViewById(R.id.course_et).isShown());

		server.store.sessions.put(session, c.id);
		StudentDetailTest.network(true);
		openHome();
		waitUntil(() -> texts(list).contains("Canoe"));
		assertNotNull(team(c, "Canoe"));
	}

	@Test
	public void emptyClassNameIsRefusedWithoutARequest() {
		Store.Coach c = loggedIn("Coach Wu");
		openHome();
		home.findViewById(R.id.add_course).performClick();
		((EditText) home.findViewById(R.id.course_et)).setText("   ");
		home.findViewById(R.id.btn_finish).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("班级名称不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(team(c, ""));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void addStudentsByHandAndFromContactsThenDial() {
		Store.Coach c = loggedIn("Coach Zhao");
		Store.Team t = newTeam(c, "Tennis", "Ann", "13800000001");
		final CourseDetailActivity d = openClass("Tennis");
		final ListView ml = (ListView) d.findViewById(R.id.listview);
		assertTrue(texts(ml).contains("Ann"));

		// 拨号
		ml.getChildAt(1).findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getData().toString());

		// 手动添加
		d.findViewById(R.id.add_trainee_by_own).performClick();
		((EditText) d.findViewById(R.id.name_et)).setText("Bob");
		((EditText) d.findViewById(R.id.phone_et)).setText("13800000002");
		d.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> texts(ml).contains("Bob"));
		assertEquals(2, members(t).size());

		// 从通讯录导入：已在班中的号码不可选，选两人
		Contacts.rows.clear();
		Contacts.rows.add(new String[] { "Ann", "138 0000 0001", "ann" });
		Contacts.rows.add(new String[] { "Carl", "+86 13900000003", "carl" });
		Contacts.rows.add(new String[] { "Dora", "13900000004", "dora" });
		Contacts.rows.add(new String[] { "Office", "010-1234", "office" });
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		d.findViewById(R.id.add_trainee_by_contact).performClick();
		ContactActivity contacts = next(d, ContactActivity.class);
		ListView cl = (ListView) contacts.findViewById(R.id.list_contact);
		// A, Ann, B, C, Carl, D, Dora, ...
		cl.performItemClick(null, 1, 1);
		cl.performItemClick(null, 4, 4);
		cl.performItemClick(null, 6, 6);
		contacts.findViewById(R.id.btn_finish).performClick();
		assertTrue(contacts.isFinishing());
		Intent back = shadowOf(contacts).getResultIntent();
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, shadowOf(contacts).getResultCode(), back);
		waitUntil(() -> ml.getAdapter().getCount() == 5);
		assertEquals(4, members(t).size());

	}

	@Test
	public void aPhoneNotOfElevenDigitsIsRefused() {
		Store.Coach c = loggedIn("Coach Qian");
		Store.Team t = newTeam(c, "Judo");
		CourseDetailActivity d = openClass("Judo");
		d.findViewById(R.id.add_trainee_by_own).performClick();
		((EditText) d.findViewById(R.id.name_et)).setText("Eve");
		((EditText) d.findViewById(R.id.phone_et)).setText("1380000");
		d.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(members(t).isEmpty());
	}
}
