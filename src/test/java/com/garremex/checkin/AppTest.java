package com.garremex.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garremex.checkin.common.RopUtils;
import com.garremex.db.GarremexDBAdapter;
import com.garremex.stub.server.BackendServer;
import com.garremex.stub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Base of the app's tests: one backend stand-in on 127.0.0.1 for the whole run, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by every test class and started once, when this class loads.
	 */
	protected static BackendServer server;

	static {
		// Port 0 picks a free port.
		server = BackendServer.start(0);
		// Set in the static initializer so the properties exist before any test builds the app.
		System.setProperty("checkin.api", server.baseUrl());
		System.setProperty("checkin.media", server.fileUrl(""));
	}

	/**
	 * Each test runs as a fresh process: an empty local database and a new HTTP client (both are statics kept
	 * across tests; connections left by an earlier test's cancelled requests would otherwise hold the pool).
	 */
	@Before
	public void freshProcess() throws Exception {
		// The field names must match the app's statics. A rename makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field f = GarremexDBAdapter.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// Runs after the instance is cleared, so initDB starts from no instance.
		GarremexDBAdapter.initDB(app());
		f = com.pridatra.base.BaseHttpClient.class.getDeclaredField("mClient");
		f.setAccessible(true);
		// Cleared first so getDefaultClient builds a new client instead of returning the old one.
		f.set(null, null);
		app().mHttpClient = com.pridatra.base.BaseHttpClient.getDefaultClient();
	}

	/** Requests still in flight are cancelled, so no late answer reaches the next test's start. */
	@After
	public void endProcess() throws Exception {
		// Passing true also interrupts requests that are already running.
		java.lang.reflect.Field f = com.pridatra.base.BaseHttpClient.class.getDeclaredField("mAsychClient");
		f.setAccessible(true);
		((com.loopj.android.http.AsyncHttpClient) f.get(app().mHttpClient)).cancelAllRequests(true);
	}

	protected static CheckInApp app() {
		return (CheckInApp) RuntimeEnvironment.getApplication();
	}

	/** A coach registered in the stand-in, as signUp would leave it. */
	protected static Store.Coach newCoach(String name, String password) {
		Store.Coach c = new Store.Coach();
		// Phone is "139" plus the id in 8 digits, e.g. id 5 gives "13900000005". It is unique per
		// coach.
		c.id = server.store.nextId();
		c.phone = "139" + String.format("%08d", c.id);
		// Stored hashed, matching what the app sends at login.
		c.password = RopUtils.getMD5String(password);
		c.name = name;
		server.store.coaches.put(c.id, c);
		return c;
	}

	/** The app holds a session of this coach, as after a login. */
	protected static Store.Coach loggedIn(String name) {
		Store.Coach c = newCoach(name, "secret1");
		// A random session, so no two tests share one.
		String session = UUID.randomUUID().toString();
		server.store.sessions.put(session, c.id);
		app().setCoach(c.id, session);
		app().setUName(name);
		return c;
	}

	/** Runs the main looper until the condition holds (answers of the stand-in arrive on other threads). */
	protected static void waitUntil(Callable<Boolean> cond) {
		// Gives up after 10 s, polling every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idle first so callbacks already posted run before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			// Rethrown as is, so a timeout or a failed assert inside cond stays an assertion
			// failure.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until every request the app has sent is answered and its answer handled. */
	@SuppressWarnings("unchecked")
	protected static void waitForAnswers() {
		waitUntil(() -> {
			java.lang.reflect.Field c = com.pridatra.base.BaseHttpClient.class.getDeclaredField("mAsychClient");
			c.setAccessible(true);
			// requestMap is AsyncHttpClient's private map of request handles per context.
			java.lang.reflect.Field m = com.loopj.android.http.AsyncHttpClient.class.getDeclaredField("requestMap");
			m.setAccessible(true);
			java.util.Map<?, java.util.List<com.loopj.android.http.RequestHandle>> requests =
					(java.util.Map<?, java.util.List<com.loopj.android.http.RequestHandle>>) m.get(c.get(app().mHttpClient));
			// The map is locked and each list copied because request threads change them during
			// the read.
			synchronized (requests) {
				for (java.util.List<com.loopj.android.http.RequestHandle> list : requests.values())
					for (com.loopj.android.http.RequestHandle h : new java.util.ArrayList<>(list))
						if (!h.isFinished() && !h.isCancelled()) return false;
			}
			return true;
		});
		// One more pass so callbacks posted by the last finished request are handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T launch(Class<T> c, Intent in) {
		if (in == null) in = new Intent();
		in.setClass(RuntimeEnvironment.getApplication(), c);
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** The activity the given one started last, launched. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Robolectric removes the intent it returns, so each call consumes one.
		Intent in = shadowOf(from).getNextStartedActivity();
		if (in == null || !in.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + in);
		return Robolectric.buildActivity(expected, in).setup().get();
	}

	/** Every text shown under a view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** A content provider a test fills: only query answers, the rest does nothing. */
	public abstract static class QueryProvider extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			// Reports the provider as ready. Subclasses supply only query.
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A request to the backend stand-in as the given session (setup and checks through its own API). */
	protected static com.alibaba.fastjson.JSONObject post(String session, String... kv) {
		try {
			StringBuilder b = new StringBuilder("sessionId=" + session);
			// kv holds name and value pairs, and an odd count throws. Only the values are
			// URL-encoded.
			for (int i = 0; i < kv.length; i += 2)
				b.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
			// POSTs the form to the base URL.
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()).openConnection();
			c.setDoOutput(true);
			java.io.OutputStream out = c.getOutputStream();
			out.write(b.toString().getBytes("UTF-8"));
			out.close();
			// A non-2xx answer throws here and is rethrown as a RuntimeException.
			java.io.InputStream in = c.getInputStream();
			java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
			return com.alibaba.fastjson.JSON.parseObject(bo.toString("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
