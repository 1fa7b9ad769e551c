package com.garremex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.sign.LoginResp;
import com.pridatra.net.http.PanResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 请求经XBaseActivity发出：公共参数、method、sign、GET/POST，回答经XPaser解析 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

	public static class ReqActivity extends XBaseActivity {
		/**
		 * Set on the main looper once the answer is parsed. waitFor polls it.
		 */
		Object result;

		@Override
		public void onSuccess(Object obj, int reqType) {
			super.onSuccess(obj, reqType);
			result = obj;
		}
	}

	private HttpServer server;
	private String url;
	private String verb;
	/**
	 * The last request seen. Written on the server thread and read only after waitFor.
	 */
	private Map<String, String> params;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/coach/service", ex -> {
			verb = ex.getRequestMethod();
			String form = "GET".equals(verb) ? ex.getRequestURI().getRawQuery() : read(ex.getRequestBody());
			params = parse(form);
			// The same login-shaped answer is returned for every request.
			byte[] b = "{\"flag\":0,\"coachId\":7,\"sessionId\":\"s-7\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/coach/service";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void loginIsPostedWithCommonParamsAndSignAndAnswerIsParsed() throws Exception {
		ReqActivity act = Robolectric.buildActivity(ReqActivity.class).create().get();
		act.mApp.setCoach(7, "sess-1");
		// Called after setCoach so the common params carry this coach and session.
		act.initParam();
		act.mParams.put("phoneNumber", "13800000000");
		act.mParams.put("password", RopUtils.getMD5String("123456"));

		assertTrue(act.sendRequestWithURL(url, act.mParams, new PanResponseHandler(act, 10001), false));
		waitFor(act);

		assertEquals("POST", verb);
		assertEquals("coach.signIn", params.get("method"));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", params.get("password"));
		assertEquals("sess-1", params.get("sessionId"));
		assertEquals("7", params.get("coachId"));
		assertEquals("android_user", params.get("appKey"));
		assertEquals("json", params.get("format"));
		assertFalse(params.get("uuid").isEmpty());
		// The sign covers every sent parameter except sign itself.
		assertEquals(expectedSign(params, "YOUR_APP_SECRET"), params.get("sign"));
		LoginResp resp = (LoginResp) act.result;
		assertEquals(7, resp.coachId);
		assertEquals("s-7", resp.sessionId);
	}

	@Test
	public void idsUpToPostMethodAreSentAsGetWithoutCoachIdWhenLoggedOut() throws Exception {
		ReqActivity act = Robolectric.buildActivity(ReqActivity.class).create().get();
		act.mApp.setCoach(0, null);
		act.initParam();

		// Request id 101 maps to money.getMoney, which is sent as GET.
		act.sendRequestWithURL(url, act.mParams, new PanResponseHandler(act, 101), false);
		waitFor(act);

		assertEquals("GET", verb);
		assertEquals("money.getMoney", params.get("method"));
		// Logged out, so neither the coach id nor the session is sent.
		assertFalse(params.containsKey("coachId"));
		assertFalse(params.containsKey("sessionId"));
		assertEquals(expectedSign(params, "YOUR_APP_SECRET"), params.get("sign"));
	}

	/** ROP签名：SHA1(secret + 排序后的名值 + secret)，大写十六进制 */
	private static String expectedSign(Map<String, String> p, String secret) throws Exception {
		// Example: params a=1 and b=2 with secret S are signed as SHA-1 of "Sa1b2S".
		List<String> names = new ArrayList<String>(p.keySet());
		names.remove("sign");
		Collections.sort(names);
		StringBuilder sb = new StringBuilder(secret);
		for (String n : names) {
			sb.append(n).append(p.get(n));
		}
		sb.append(secret);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	private void waitFor(ReqActivity act) throws InterruptedException {
		// Waits up to 200 × 25 ms = 5 s. On timeout it returns quietly and the later asserts fail.
		for (int i = 0; i < 200 && act.result == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws java.io.UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		// Every pair must contain '=', and a pair without one throws.
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}
}
