package com.garremex.checkin.classes;

import static com.garremex.checkin.classes.ClassListTest.clickPopup;
import static com.garremex.checkin.classes.ClassListTest.members;
import static com.garremex.checkin.classes.ClassListTest.newTeam;
import static com.garremex.checkin.classes.ClassListTest.openClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.CheckInActivity;
import com.garremex.checkin.activity.CheckInDetailActivity;
import com.garremex.checkin.activity.CheckInTimeLineActivity;
import com.garremex.checkin.activity.CourseDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.SMSActivity;
import com.garremex.checkin.activity.ScanResultActivity;
import com.garremex.checkin.activity.StudentDetailActivity;
import com.garremex.stub.server.Store;
import com.garremex.stub.server.TeamApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Roll call, its history, group SMS and QR sign-in, each reached from Home. */
public class RollCallTest extends AppTest {

	private static TeamApi teams() {
		return server.api(TeamApi.class);
	}

	private static int smsTo(String phone) {
		int n = 0;
		synchronized (teams().outbox) {
			for (String[] s : teams().outbox)
				if (s[0].equals(phone)) n++;
		}
		return n;
	}

	private static CheckInActivity startRollCall(CourseDetailActivity d) {
		d.findViewById(R.id.btn_check).performClick();
		final CheckInActivity ci = next(d, CheckInActivity.class);
		final ListView l = (ListView) ci.findViewById(R.id.listview);
		waitUntil(() -> l.getAdapter().getCount() > 0);
		return ci;
	}

	@Test
	public void rollCallWithSmsThenHistoryDetailAndStudent() {
		synchronized (teams().outbox) {
			teams().outbox.clear(); // a rerun of this test counts its own texts only
		}
		Store.Coach c = loggedIn("Coach Sun");
		Store.Team t = newTeam(c, "Karate", "Ann", "13800000011", "Bob", "13800000012");
		Store.Member ann = members(t).get(0), bob = members(t).get(1);
		CourseDetailActivity d = openClass("Karate");

		final CheckInActivity ci = startRollCall(d);
		ListView l = (ListView) ci.findViewById(R.id.listview);
		l.performItemClick(null, 0, 0); // Ann 已到
		l.performItemClick(null, 1, 0);
		l.performItemClick(null, 1, 0); // Bob 点成已到又取消：仍是未到
		ci.findViewById(R.id.btn_finish).performClick();
		clickPopup(R.id.btn_first); // 第一次：说明短信，选“发送”
		waitUntil(ci::isFinishing);
		assertEquals("点名成功", ShadowToast.getTextOfLatestToast());
		List<Store.Check> checks = teams().checksOf(t.id);
		assertEquals(1, checks.size());
		assertEquals(Integer.valueOf(1), checks.get(0).memberStatus.get(ann.id));
		assertEquals(Integer.valueOf(0), checks.get(0).memberStatus.get(bob.id));
		assertEquals(1, smsTo(ann.phone));
		assertEquals(1, smsTo(bob.phone)); // 未到的也收到

		// 点名记录 -> 一次点名的详情 -> 学员
		d.findViewById(R.id.btn_finish).performClick();
		final CheckInTimeLineActivity tl = next(d, CheckInTimeLineActivity.class);
		final ListView hl = (ListView) tl.findViewById(R.id.listview);
		waitUntil(() -> hl.getAdapter().getCount() == 1);
		hl.performItemClick(null, 0, 0);
		final CheckInDetailActivity cd = next(tl, CheckInDetailActivity.class);
		final ListView dl = (ListView) cd.findViewById(R.id.listview);
		waitUntil(() -> dl.getAdapter().getCount() == 2);
		dl.performItemClick(null, 0, 0);
		Intent student = shadowOf(cd).getNextStartedActivity();
		assertEquals(StudentDetailActivity.class.getName(), student.getComponent().getClassName());
		assertEquals(ann.id, student.getIntExtra("memberId", 0));
	}

	@Test
	public void aRollCallOpenedOfflineCanBeStartedAgain() {
		Store.Coach c = loggedIn("Coach Gu");
		newTeam(c, "Rugby", "Fay", "13800000081");
		CourseDetailActivity d = openClass("Rugby");
		StudentDetailTest.network(false);
		d.findViewById(R.id.btn_check).performClick();
		CheckInActivity ci = next(d, CheckInActivity.class);
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		ci.findViewById(R.id.btn_check_again).performClick(); // 重新点名：名单从未取到
		assertEquals(0, ((ListView) ci.findViewById(R.id.listview)).getAdapter().getCount());
		assertFalse(ci.isFinishing());
	}

	@Test
	public void aSecondRollCallTheSameDayUpdatesTheFirstAndCanSkipSms() {
		Store.Coach c = loggedIn("Coach Ma");
		Store.Team t = newTeam(c, "Boxing", "Cat", "13800000021");
		Store.Member cat = members(t).get(0);
		CourseDetailActivity d = openClass("Boxing");

		CheckInActivity first = startRollCall(d);
		first.findViewById(R.id.btn_finish).performClick();
		clickPopup(R.id.btn_second); // 不发短信
		waitUntil(first::isFinishing);
		assertEquals(0, smsTo(cat.phone));

		CheckInActivity again = startRollCall(d);
		((ListView) again.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		again.findViewById(R.id.btn_finish).performClick(); // 已说明过：直接提交，按勾选框（未勾）
		waitUntil(again::isFinishing);
		List<Store.Check> checks = teams().checksOf(t.id);
		assertEquals(1, checks.size());
		assertEquals(Integer.valueOf(1), checks.get(0).memberStatus.get(cat.id));
		assertEquals(0, smsTo(cat.phone));
	}

	private static void pullDown(ListView lv) {
		long now = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void groupSmsIsSentAndOlderPagesLoad() {
		Store.Coach c = loggedIn("Coach He");
		Store.Team t = newTeam(c, "Chess", "Dan", "13800000031");
		CourseDetailActivity d = openClass("Chess");
		d.findViewById(R.id.btn_sms).performClick();
		final SMSActivity sms = next(d, SMSActivity.class);
		final TextView send = (TextView) sms.findViewById(R.id.tv_sms_send);
		waitUntil(() -> texts(sms.findViewById(R.id.tv_alert)).contains("1名学员"));

		((EditText) sms.findViewById(R.id.et_sms)).setText("明天停课");
		assertEquals("95", ((TextView) sms.findViewById(R.id.tv_remaining)).getText().toString());
		send.performClick();
		waitUntil(() -> smsTo("13800000031") == 1);
		synchronized (teams().outbox) {
			String content = teams().outbox.get(teams().outbox.size() - 1)[1];
			assertTrue(content, content.startsWith("明天停课 (短信来自于:") && content.contains("Coach He教练"));
		}

		// 下拉取更早的一页：没有更多
		pullDown((ListView) sms.findViewById(R.id.lv));
		waitUntil(() -> "已经没有更多的历史短信".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTextTypedBeforeTheSmsDetailArrivedIsNotSent() {
		Store.Coach c = loggedIn("Coach Ye");
		newTeam(c, "Squash", "Gil", "13800000082");
		CourseDetailActivity d = openClass("Squash");
		StudentDetailTest.network(false); // 短信详情取不到
		d.findViewById(R.id.btn_sms).performClick();
		SMSActivity sms = next(d, SMSActivity.class);
		((EditText) sms.findViewById(R.id.et_sms)).setText("明天停课");
		sms.findViewById(R.id.tv_sms_send).performClick();
		StudentDetailTest.network(true);
		waitForAnswers();
		assertEquals(0, smsTo("13800000082"));
		assertFalse(texts(sms.findViewById(R.id.lv)).contains("明天停课"));
	}

	@Test
	public void smsIsDisabledWhenTheClassSmsHasExpired() {
		Store.Coach c = loggedIn("Coach Lu");
		Store.Team t = newTeam(c, "Yoga", "Eva", "13800000041");
		t.smsStatus = 0;
		CourseDetailActivity d = openClass("Yoga");
		d.findViewById(R.id.btn_sms).performClick();
		final SMSActivity sms = next(d, SMSActivity.class);
		final TextView send = (TextView) sms.findViewById(R.id.tv_sms_send);
		waitUntil(() -> texts(sms.findViewById(R.id.tv_alert)).contains("失效"));
		assertFalse(send.isEnabled());
		((EditText) sms.findViewById(R.id.et_sms)).setText("hello");
		send.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, smsTo("13800000041"));
	}

	@Test
	public void scannedTokenIsConfirmedOrCancelled() {
		loggedIn("Coach Fu");
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.scan_layout).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals("com.garremex.checkin.activity.CaptureActivity", scan.getComponent().getClassName());

		Intent in = new Intent().putExtra("url", "web-login-7");
		final ScanResultActivity ok = launch(ScanResultActivity.class, in);
		ok.findViewById(R.id.btn_confirm).performClick();
		waitUntil(ok::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

		ScanResultActivity no = launch(ScanResultActivity.class, new Intent().putExtra("url", "web-login-8"));
		no.findViewById(R.id.btn_cancel).performClick();
		assertTrue(no.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
	}
}
