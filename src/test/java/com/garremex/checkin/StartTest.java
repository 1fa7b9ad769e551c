package com.garremex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.LoginActivity;
import com.garremex.checkin.activity.WelcomeActivity;
import com.garremex.checkin.view.MyViewPager;
import com.garremex.stub.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 应用的启动（README 的启动命令：mvn -q test -Dtest=StartTest）：本机起替身后台，Robolectric 下启动
 * WelcomeActivity，打印它最后停留的界面上显示的内容。
 */
public class StartTest extends AppTest {

	/** 启动应用：首次安装翻完引导页停在登录页；以后经闪屏进入登录页，或保持登录时进入首页的班级列表 */
	public static Activity start() {
		return start(null);
	}

	/** 带启动参数（如推送的 pushtype）启动应用 */
	public static Activity start(Intent launchIntent) {
		// A non-null vPager means the intro pages are showing (first install); without it the
		// screen is a splash that starts the next activity after a delay.
		WelcomeActivity w = launch(WelcomeActivity.class, launchIntent);
		Activity end = w;
		View shown;
		MyViewPager pager = (MyViewPager) w.findViewById(R.id.vPager);
		if (pager != null) {
			// Item 0 is already current, so paging from 1 to count-1 leaves the last page showing,
			// where the login form is; with 5 pages it ends on item 4.
			for (int i = 1; i < pager.getAdapter().getCount(); i++)
				pager.setCurrentItem(i, false);
			shown = w.findViewById(R.id.btn_login).getRootView();
		} else {
			// One second of main-looper time lets the splash's delayed start run; if it has not,
			// peekNextStartedActivity returns null and the next line throws.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent in = shadowOf(w).peekNextStartedActivity();
			boolean home = in.getComponent().getClassName().equals(HomeActivity.class.getName());
			end = home ? next(w, HomeActivity.class) : next(w, LoginActivity.class);
			// A nonzero pushtype opens another tab, so the class list header is awaited only when
			// no push type was given.
			if (home && in.getIntExtra("pushtype", 0) == 0) {
				final ListView list = (ListView) end.findViewById(R.id.listview);
				waitUntil(() -> list.getHeaderViewsCount() > 0);
			}
			shown = end.findViewById(android.R.id.content);
		}
		// Prints the class name, then the visible texts of that screen.
		System.out.println("== " + end.getClass().getSimpleName());
		System.out.print(texts(shown));
		return end;
	}

	@Test
	public void freshInstallEndsOnTheIntrosLoginPage() {
		Activity a = start();
		assertTrue(a instanceof WelcomeActivity);
		assertFalse(a.isFinishing());
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edt_name).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginLandsOnHomeWithTheCoachsClasses() {
		Store.Coach c = newCoach("王教练", "pass123");
		team(c, "周六篮球班");
		team(c, "游泳初级班");
		// The first start is the fresh install and ends on the intro pages; only the second goes
		// through the splash to LoginActivity, as the cast needs.
		start();
		LoginActivity login = (LoginActivity) start();

		type(login, c.phone, "pass123");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeActivity home = next(login, HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.listview);
		waitUntil(() -> list.getHeaderViewsCount() > 0);
		String shown = texts(list);
		System.out.println("== HomeActivity");
		System.out.print(shown);
		assertTrue(shown, shown.contains("周六篮球班") && shown.contains("游泳初级班"));
		assertEquals(c.id, app().getCoachId());
		assertEquals(c.id, (int) server.store.sessions.get(app().getSession()));
	}

	@Test
	public void loginChecksPhoneAndPasswordBeforeAsking() {
		Store.Coach c = newCoach("李教练", "pass123");
		start();
		LoginActivity login = (LoginActivity) start();

		// Dropping the first digit makes the number too short, so the local check refuses it.
		type(login, c.phone.substring(1), "pass123");
		login.findViewById(R.id.btn_login).performClick();
		settle();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

		// A lone space counts as no password.
		type(login, c.phone, " ");
		login.findViewById(R.id.btn_login).performClick();
		settle();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Both refusals happen before any request, so no activity was started.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** 给可能发出的请求留出应答的时间（应答会以服务器的 msg 弹出提示） */
	public static void settle() {
		// Counted in wall-clock time rather than looper time, so a reply from the server gets up
		// to 300 ms to arrive.
		long end = System.currentTimeMillis() + 300;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	static void type(Activity a, String phone, String password) {
		((EditText) a.findViewById(R.id.edt_name)).setText(phone);
		((EditText) a.findViewById(R.id.edt_psd)).setText(password);
	}

	static Store.Team team(Store.Coach c, String name) {
		Store.Team t = new Store.Team();
		t.id = server.store.nextId();
		// coachId ties the team to the coach; the login test expects both team names on that
		// coach's home list.
		t.coachId = c.id;
		t.name = name;
		t.createTime = Store.now();
		server.store.teams.put(t.id, t);
		return t;
	}
}
