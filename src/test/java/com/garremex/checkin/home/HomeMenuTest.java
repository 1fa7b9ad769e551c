package com.garremex.checkin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.CaptureActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.PersonalInfoEditActivity;
import com.garremex.checkin.activity.VideoRecordActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.stub.server.BackendServer;
import com.garremex.stub.server.MoneyApi;
import com.garremex.stub.server.Store;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** 首页：侧边菜单打开各页，标题右键随页而变，红点、推送 id 绑定、按两次返回退出；设置页。 */
public class HomeMenuTest extends AppTest {

	/**
	 * Runs only the work that is already due. Delayed posts are not run, because the clock is not
	 * advanced.
	 */
	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Menu items sit inside the drawer, so the drawer is opened before the click.
	 */
	static void menu(HomeActivity home, int item) {
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.txt_title)).getText().toString();
	}

	static int right(HomeActivity home) {
		return home.findViewById(R.id.btn_right).getVisibility();
	}

	@Test
	public void menuShowsTheCoachAndOpensEachPage() {
		loggedIn("韩教练");
		HomeActivity home = home();
		assertEquals("班级管理", title(home));
		home.findViewById(R.id.btn_menu_drawer).performClick();
		View menu = home.findViewById(R.id.user_info_layout);
		waitUntil(() -> texts(menu).contains("韩教练"));

		// These three arrays go by the same index and must keep the same length. The list ends on
		// the class page, so the loop finishes where it started.
		int[] items = { R.id.log_layout, R.id.user_info_layout, R.id.video_layout, R.id.wallet_layout,
				R.id.system_layout, R.id.custom_layout, R.id.setup_layout, R.id.courses_layout };
		String[] titles = { "训练日记", "教练中心", "短视频", "我的钱包", "消息", "个人助手", "设置", "班级管理" };
		int[] rights = { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE };
		for (int i = 0; i < items.length; i++) {
			menu(home, items[i]);
			assertEquals(titles[i], title(home));
			// The page title is passed as the assertion message so a failure names the page.
			assertEquals(titles[i], rights[i], right(home));
			assertFalse(home.findViewById(R.id.user_info_layout).isShown()); // 选了就收起菜单
		}
		// Scan starts another activity instead of switching the page.
		menu(home, R.id.scan_layout);
		assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void titleRightButtonDoesWhatEachPageSets() {
		loggedIn("贺教练");
		HomeActivity home = home();
		waitUntil(() -> ((android.widget.ListView) home.findViewById(R.id.listview)).getHeaderViewsCount() > 0); // 班级列表已到
		home.findViewById(R.id.btn_right).performClick(); // 班级：改名模式
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_finish).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btn_menu_drawer).getVisibility());
		// Leaves rename mode before moving to another page.
		home.findViewById(R.id.btn_finish).performClick();

		menu(home, R.id.log_layout); // 日记：新建日记的弹窗
		home.findViewById(R.id.btn_right).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		menu(home, R.id.user_info_layout); // 教练中心：编辑资料
		home.findViewById(R.id.btn_right).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PersonalInfoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The edit screen is started for a result with request code 1111.
		assertEquals(1111, edit.requestCode);

		menu(home, R.id.video_layout); // 短视频：录制
		home.findViewById(R.id.btn_right).performClick();
		assertEquals(VideoRecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreadMessageDotsComeFromTheAlertAndClearOnTheMessagesPage() {
		Store.Coach c = loggedIn("冯教练");
		HomeActivity home = home();
		View red = home.findViewById(R.id.iv_red);
		// The message dot is the second child of system_layout, so changing that layout's child
		// order breaks this lookup.
		View dot = ((ViewGroup) home.findViewById(R.id.system_layout)).getChildAt(1);
		waitUntil(() -> red.getVisibility() == View.VISIBLE); // 新教练有未拆的欢迎红包
		assertEquals(View.VISIBLE, dot.getVisibility());

		home.findViewById(R.id.system_layout).performClick(); // 看过消息，消息红点消失
		assertEquals(View.GONE, dot.getVisibility());
		// Viewing messages only hides the dot on the device. The server count stays, so opening
		// the drawer brings the dot back.
		assertTrue(server.api(MoneyApi.class).unreadCount(c) > 0);
		home.findViewById(R.id.btn_menu_drawer).performClick(); // 打开菜单又按提醒刷新
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pushIdIsBoundOnce() throws Exception {
		// Swaps the private bind handler for one that counts calls and then passes them on. The
		// finally block puts the original back for later tests.
		Field f = BackendServer.class.getDeclaredField("handlers");
		f.setAccessible(true);
		Map<String, BackendServer.Handler> handlers = (Map<String, BackendServer.Handler>) f.get(server);
		BackendServer.Handler bind = handlers.get("coach.bindYoumengPushMessage");
		AtomicInteger binds = new AtomicInteger();
		handlers.put("coach.bindYoumengPushMessage", r -> {
			binds.incrementAndGet();
			return bind.handle(r);
		});
		try {
			Store.Coach c = loggedIn("秦教练");
			home(); // 首次启动：注册推送后绑定
			waitUntil(() -> c.pushId != null);
			String token = UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
			assertEquals(token, c.pushId);
			// The sleep and the idle give any late second bind time to arrive before the count is
			// checked.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, binds.get());

			home(); // 再次启动：已有的 id 直接绑定，不再注册
			waitUntil(() -> binds.get() == 2);
			assertEquals(token, c.pushId);
		} finally {
			handlers.put("coach.bindYoumengPushMessage", bind);
		}
	}

	@Test
	public void backClosesTheMenuThenNeedsTwoPressesToQuit() {
		loggedIn("卫教练");
		HomeActivity home = home();
		// One ACTION_DOWN event is used for every press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.findViewById(R.id.btn_menu_drawer).performClick();
		// The first back press only closes the drawer.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.findViewById(R.id.user_info_layout).isShown());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// No time passes between the second and third press, so the third falls within the quit
		// window.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	// ---- 5. 设置：版本、检查更新、清除缓存（前后的大小）、关于我们 ----

	static HomeActivity settings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.findViewById(R.id.setup_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void cacheSizeIsShownAndClearedAfterConfirming() throws Exception {
		loggedIn("蒋教练");
		// A 50 KiB file makes the cache size differ from the formatted zero size, which is built
		// with the same formatter and locale as the screen.
		File f = new File(DataMgr.getCahePath(), "img_cache_test.bin");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[50 * 1024]);
		out.close();
		HomeActivity home = settings();
		String before = textOf(home.getWindow().getDecorView(), R.id.memory);
		assertNotEquals(Formatter.formatFileSize(home, 0), before);

		home.findViewById(R.id.clean_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消：不删
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, textOf(home.getWindow().getDecorView(), R.id.memory));

		home.findViewById(R.id.clean_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Formatter.formatFileSize(home, 0), textOf(home.getWindow().getDecorView(), R.id.memory));
		// Confirming deletes the files as well as resetting the shown size.
		assertEquals(false, f.exists());
	}

	@Test
	public void versionUpdateCheckFeedbackAndAbout() {
		loggedIn("沈教练");
		HomeActivity home = settings();
		assertEquals("1.0", textOf(home.getWindow().getDecorView(), R.id.version));
		home.findViewById(R.id.update_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.feedback_layout).performClick(); // 用户反馈：SDK 的对话页
		next(home, com.umeng.fb.ConversationActivity.class);

		home.findViewById(R.id.about_us_layout).performClick();
		AboutUsActivity about = next(home, AboutUsActivity.class);
		assertEquals("V1.0", textOf(about.getWindow().getDecorView(), R.id.txt_version));
		about.findViewById(R.id.btn_back).performClick();
		assertEquals(true, about.isFinishing());
	}

	// ---- 设置：点名短信开关（coach.changeSMSStatus） ----

	static com.garremex.checkin.view.SwitchView smsSwitch(HomeActivity home) {
		return (com.garremex.checkin.view.SwitchView) home.findViewById(R.id.sv);
	}

	@Test
	public void smsSwitchFlipsOnTheServerAndIsTheRollCallDefault() {
		Store.Coach c = loggedIn("陶教练");
		HomeActivity home = home();
		waitUntil(() -> app().getmSmsSwitch() == 1); // 首页的提醒带来开关
		menu(home, R.id.setup_layout);
		assertTrue(smsSwitch(home).isChecked());

		smsSwitch(home).performClick();
		waitUntil(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server and the app's copy of the switch both change.
		assertEquals(0, c.smsSwitch);
		assertEquals(0, app().getmSmsSwitch());
		// The roll-call check box takes its default from the app's value when the screen opens.
		android.widget.CheckBox send = (android.widget.CheckBox) launch(com.garremex.checkin.activity.CheckInActivity.class, null)
				.findViewById(R.id.check_box);
		assertFalse(send.isChecked()); // 点名页“发送短信”默认随之关闭
	}

	@Test
	public void smsSwitchWithoutNetworkChangesNothing() {
		Store.Coach c = loggedIn("龚教练");
		HomeActivity home = home();
		waitUntil(() -> app().getmSmsSwitch() == 1);
		menu(home, R.id.setup_layout);
		// With no active network the toast appears at once, before any idle. The server and the
		// app keep 1.
		shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		smsSwitch(home).performClick();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, c.smsSwitch);
		assertEquals(1, app().getmSmsSwitch());
		// The switch view goes back to the app's value.
		assertTrue(smsSwitch(home).isChecked()); // 开关回到应用的值
	}
}
