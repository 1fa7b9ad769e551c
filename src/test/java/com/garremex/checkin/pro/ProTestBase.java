package com.garremex.checkin.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garremex.checkin.AppTest;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.StudentSelectActivity;
import com.garremex.stub.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Setup and screen helpers of the pro diary tests. */
public abstract class ProTestBase extends AppTest {

	/**
	 * Teams and members get fresh store ids; a member belongs to a team only through teamId.
	 */
	static Store.Team team(Store.Coach c, String name, String... members) {
		Store.Team t = new Store.Team();
		t.id = server.store.nextId();
		t.coachId = c.id;
		t.name = name;
		t.createTime = Store.now();
		server.store.teams.put(t.id, t);
		for (String m : members) {
			Store.Member mb = new Store.Member();
			mb.id = server.store.nextId();
			mb.teamId = t.id;
			mb.name = m;
			// "138" plus the id padded to eight digits, e.g. id 42 → "13800000042", which gives an
			// 11-digit phone unique to each member while ids stay below 10^8.
			mb.phone = "138" + String.format("%08d", mb.id);
			mb.createTime = Store.now();
			server.store.members.put(mb.id, mb);
		}
		return t;
	}

	static Store.Check rollCall(Store.Team t, String time) {
		Store.Check k = new Store.Check();
		k.id = server.store.nextId();
		k.teamId = t.id;
		k.time = time;
		// Every member of this team gets status 1; members of other teams are left out.
		for (Store.Member m : server.store.members.values()) if (m.teamId == t.id) k.memberStatus.put(m.id, 1);
		server.store.checks.put(k.id, k);
		return k;
	}

	static File picture(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A 40×30 solid-colour JPEG, so different colours give files with different content.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void clickPopup(int id) {
		// Acts on the latest popup only, so the click that opens it must already have run.
		popup().getContentView().findViewById(id).performClick();
		idle();
	}

	/** The screen the activity started last gets this answer. */
	static void answer(Activity act, Class<?> started, Intent data) {
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(started.getName(), in.getComponent().getClassName());
		shadowOf(act).receiveResult(in, Activity.RESULT_OK, data);
		idle();
	}

	/** Picks a row in the StudentSelectActivity that act started and hands its result back. */
	static void select(Activity act, final int row) {
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(StudentSelectActivity.class.getName(), in.getComponent().getClassName());
		// The picker is built from the exact intent the activity sent, so those extras decide
		// which list it shows.
		StudentSelectActivity sel = Robolectric.buildActivity(StudentSelectActivity.class, in).setup().get();
		final ListView lv = (ListView) sel.findViewById(R.id.lv);
		// Rows may arrive asynchronously; the wait lasts until the wanted row exists.
		waitUntil(() -> lv.getAdapter().getCount() > row);
		lv.performItemClick(null, row, row);
		sel.findViewById(R.id.btn_finish).performClick();
		assertTrue(sel.isFinishing());
		// The picker's own result code and intent are handed back, as a real return would do.
		shadowOf(act).receiveResult(in, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		idle();
	}

	/** Home, logged in: menu -> diaries. */
	static HomeActivity diaries() {
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.btn_menu_drawer).performClick();
		home.getWindow().getDecorView().findViewById(R.id.log_layout).performClick();
		idle();
		return home;
	}

	/** A call of the stand-in's API as the logged-in coach (setup and checks). */
	static JSONObject call(String method, String... kv) {
		// Builds ["method", method, k1, v1, ...]. For example, call("x", "a", "1") gives
		// ["method", "x", "a", "1"]; kv must alternate keys and values.
		String[] all = new String[kv.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return post(app().getSession(), all);
	}
}
