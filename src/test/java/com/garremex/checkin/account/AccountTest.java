package com.garremex.checkin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.StartTest;
import com.garremex.checkin.activity.CodeVerifyActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.LoginActivity;
import com.garremex.checkin.activity.RegistActivity;
import com.garremex.checkin.activity.WelcomeActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.stub.server.AccountApi;
import com.garremex.stub.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 账号：启动、登录、注册、找回密码、修改密码、注销 —— 从 WelcomeActivity 起，经真实界面对替身后台 */
public class AccountTest extends AppTest {

	@After
	public void restoreCodeTtl() {
		// signUpFlagsShowTheirMessagesAndEmptyCodeIsNotSent sets codeTtl to -1; after every test
		// it goes back to ten minutes (600000 ms) so later tests get valid codes.
		server.api(AccountApi.class).codeTtl = 10 * 60 * 1000L;
	}

	// ---- 1. 启动 ----

	@Test
	public void keptSessionOpensHomeAndPassesThePushTypeOn() {
		loggedIn("赵教练");
		// The first start ends on the intro pages; the second uses the kept session and opens
		// HomeActivity.
		StartTest.start();
		// pushtype 2 must reach HomeActivity unchanged and select the 消息 tab.
		Intent push = new Intent().putExtra("pushtype", 2);
		HomeActivity home = (HomeActivity) StartTest.start(push);
		assertEquals(2, home.getIntent().getIntExtra("pushtype", 0));
		assertEquals("消息", ((TextView) home.findViewById(R.id.txt_title)).getText().toString());
	}

	// ---- 2. 登录（引导页最后一页） ----

	@Test
	public void loginFromTheIntrosLastPage() {
		Store.Coach c = newCoach("钱教练", "pw2015");
		// A nonzero default would hide whether login copies smsSwitch into the app.
		c.smsSwitch = 0;
		WelcomeActivity w = (WelcomeActivity) StartTest.start();
		type(w, R.id.edt_name, c.phone);
		type(w, R.id.edt_psd, "pw2015");
		w.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
		assertEquals(c.id, app().getCoachId());
		assertEquals(c.id, (int) server.store.sessions.get(app().getSession()));
		assertEquals(0, app().getmSmsSwitch());
		assertEquals(c.phone, app().getUName());
		assertEquals(c.phone, DataMgr.getUser().phone);
		next(w, HomeActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Store.Coach c = newCoach("孙教练", "pw2015");
		WelcomeActivity w = (WelcomeActivity) StartTest.start();
		type(w, R.id.edt_name, c.phone);
		type(w, R.id.edt_psd, "pw2016");
		w.findViewById(R.id.btn_login).performClick();
		// The toast text is the msg from the server's answer.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app().getSession());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	// ---- 3. 注册 ----

	@Test
	public void registerWithTheSmsCodeAndLandOnHome() {
		String phone = "13712345678";
		CodeVerifyActivity v = toCodeScreen(fromLogin(R.id.btn_regist), "regist", phone, "newpw1", 10003);
		assertEquals(phone, ((TextView) v.findViewById(R.id.phoneNumber)).getText().toString());

		// 倒计时，到时可重发，重发得到新的验证码
		Button resend = (Button) v.findViewById(R.id.btn_get_vcode);
		// One second into the countdown the button reads 59s and stays disabled; 60 more seconds
		// (61 in all) make it enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送验证码(59s)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", resend.getText().toString());
		assertTrue(resend.isEnabled());
		// Removing the first code proves one was stored and makes the wait below pass only once
		// the resend stores a new one.
		assertNotNull(server.store.smsCodes.remove(phone));
		resend.performClick();
		waitUntil(() -> server.store.smsCodes.get(phone) != null);
		String code = server.store.smsCodes.get(phone);

		type(v, R.id.vcode_et, code);
		v.findViewById(R.id.btn_finish).performClick();
		nextAfterAnswer(v, HomeActivity.class);
		Store.Coach c = server.api(AccountApi.class).byPhone(phone);
		// The server keeps the MD5 of the password, never the plain text.
		assertEquals(RopUtils.getMD5String("newpw1"), c.password);
		assertEquals(c.id, app().getCoachId());
		assertEquals(c.id, (int) server.store.sessions.get(app().getSession()));
	}

	@Test
	public void signUpFlagsShowTheirMessagesAndEmptyCodeIsNotSent() {
		String phone = "13712340000";
		CodeVerifyActivity v = toCodeScreen(fromLogin(R.id.btn_regist), "regist", phone, "newpw1", 10003);
		v.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		// Picks whichever of two codes differs from the stored one, so the code is always wrong.
		finishWith(v, "000000".equals(server.store.smsCodes.get(phone)) ? "111111" : "000000", "验证码错误");
		// A negative TTL makes every stored code count as expired.
		server.api(AccountApi.class).codeTtl = -1;
		// The right code, so expiry is the only reason left to refuse it.
		finishWith(v, server.store.smsCodes.get(phone), "验证码已过期");
		newCoach("抢注", "x").phone = phone;
		// The phone is now taken and the code is wrong and expired; the expected toast means the
		// taken phone is reported first.
		finishWith(v, "123456", "手机号已注册");
		assertNull(app().getSession());
	}

	@Test
	public void registeringAKnownPhoneStaysOnTheForm() {
		Store.Coach c = newCoach("周教练", "pw");
		RegistActivity r = fromLogin(R.id.btn_regist);
		type(r, R.id.edt_phone_num, c.phone);
		type(r, R.id.edt_set_psd, "pw2");
		r.findViewById(R.id.btn_next).performClick();
		waitUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(r).getNextStartedActivity());
		// A taken phone gets no SMS code.
		assertNull(server.store.smsCodes.get(c.phone));
	}

	// ---- 4. 忘记密码 ----

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		Store.Coach c = newCoach("吴教练", "oldpw");
		CodeVerifyActivity v = toCodeScreen(fromLogin(R.id.btn_forget), "getPwd", c.phone, "newpw", 10006);
		type(v, R.id.vcode_et, server.store.smsCodes.get(c.phone));
		v.findViewById(R.id.btn_finish).performClick();
		nextAfterAnswer(v, HomeActivity.class);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Clearing the coach ends the kept session locally, so the next start lands on the login
		// page.
		app().setCoach(0, null);
		LoginActivity login = (LoginActivity) StartTest.start();
		type(login, R.id.edt_name, c.phone);
		type(login, R.id.edt_psd, "oldpw");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.edt_psd, "newpw");
		login.findViewById(R.id.btn_login).performClick();
		nextAfterAnswer(login, HomeActivity.class);
		assertEquals(c.id, app().getCoachId());
	}

	@Test
	public void shortPhoneIsRefusedBeforeAskingACode() {
		RegistActivity r = fromLogin(R.id.btn_forget);
		type(r, R.id.edt_phone_num, "1371234");
		type(r, R.id.edt_set_psd, "newpw");
		r.findViewById(R.id.btn_next).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		// The toast is still the local one after waiting, so no server reply replaced it.
		StartTest.settle();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	// ---- 5. 修改密码（设置页） ----

	@Test
	public void changePasswordFromSettingsUsesTheSession() {
		Store.Coach c = loggedIn("郑教练");
		HomeActivity home = settings();
		home.findViewById(R.id.change_pwd_layout).performClick();
		RegistActivity r = next(home, RegistActivity.class);
		// The phone field is hidden because the change uses the session's phone; toCodeScreen is
		// passed null so it does not type one.
		assertEquals(android.view.View.GONE, r.findViewById(R.id.phone_layout).getVisibility());
		CodeVerifyActivity v = toCodeScreen(r, "modifyPwd", null, "changed1", 10006);
		assertEquals(c.phone, ((TextView) v.findViewById(R.id.phoneNumber)).getText().toString());
		type(v, R.id.vcode_et, server.store.smsCodes.get(c.phone));
		v.findViewById(R.id.btn_finish).performClick();
		nextAfterAnswer(v, HomeActivity.class);
		// c must be the object the server updates, since the new password is read straight off it.
		assertEquals(RopUtils.getMD5String("changed1"), c.password);
		assertEquals(c.id, (int) server.store.sessions.get(app().getSession()));
	}

	@Test
	public void changePasswordNeedsAPassword() {
		loggedIn("冯教练");
		HomeActivity home = settings();
		home.findViewById(R.id.change_pwd_layout).performClick();
		RegistActivity r = next(home, RegistActivity.class);
		r.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	// ---- 6. 注销 ----

	@Test
	public void logoutEndsTheSessionHereAndAtTheServer() {
		loggedIn("陈教练");
		String session = app().getSession();
		// Remembered credentials are saved first so the logout can be seen to clear them.
		DataMgr.saveUser(true, "13900000000", "secret1");
		HomeActivity home = settings();
		home.findViewById(R.id.logout).performClick();
		LoginActivity login = nextAfterAnswer(home, LoginActivity.class);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertNull(app().getSession());
		assertEquals(0, app().getCoachId());
		assertEquals("", DataMgr.getUser().phone);
		assertFalse(server.store.sessions.containsKey(session));
		assertEquals("", ((EditText) login.findViewById(R.id.edt_name)).getText().toString());
	}

	// ---- helpers ----

	/** 再次启动到登录页，点注册或忘记密码 */
	private static RegistActivity fromLogin(int button) {
		// Two starts: the first ends on the intro pages, the second on LoginActivity.
		StartTest.start();
		LoginActivity login = (LoginActivity) StartTest.start();
		login.findViewById(button).performClick();
		return next(login, RegistActivity.class);
	}

	/** 在 RegistActivity 填好后点“下一步”，验证码发出后进入验证码页 */
	private static CodeVerifyActivity toCodeScreen(RegistActivity r, String type, String phone, String pwd, int req) {
		// The type extra selects the flow: regist, getPwd or modifyPwd.
		assertEquals(type, r.getIntent().getStringExtra("type"));
		if (phone != null) type(r, R.id.edt_phone_num, phone);
		type(r, R.id.edt_set_psd, pwd);
		r.findViewById(R.id.btn_next).performClick();
		CodeVerifyActivity v = nextAfterAnswer(r, CodeVerifyActivity.class);
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(type, v.getIntent().getStringExtra("type"));
		return v;
	}

	private static void finishWith(CodeVerifyActivity v, String code, String toast) {
		type(v, R.id.vcode_et, code);
		v.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must not start the next screen.
		assertNull(shadowOf(v).getNextStartedActivity());
	}

	/** 保持登录启动到首页，打开侧边菜单进入设置 */
	private static HomeActivity settings() {
		StartTest.start();
		HomeActivity home = (HomeActivity) StartTest.start();
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.getWindow().getDecorView().findViewById(R.id.setup_layout).performClick();
		// Lets the settings page that the click opens show before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static <T extends Activity> T nextAfterAnswer(Activity from, Class<T> expected) {
		// The next activity starts only when the server's answer arrives.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
