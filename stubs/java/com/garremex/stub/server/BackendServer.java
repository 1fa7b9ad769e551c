// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：HTTP 入口、分发、上传与文件。
// 真实后台无法获得；此替身在 127.0.0.1 上以内存状态实现应用用到的接口。
package com.garremex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {
	public interface Handler {
		Object handle(Req r) throws ApiError;
	}

	public interface PageHandler {
		String html(String rest);
	}

	public final Store store = new Store();
	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
	private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
	private final HttpServer http;

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}
		}));
		http.createContext("/coach/service", this::service);
		http.createContext("/upload", this::upload);
		http.createContext("/files/", this::file);
		areas.put(AccountApi.class, new AccountApi(this));
		areas.put(TeamApi.class, new TeamApi(this));
		areas.put(OrgApi.class, new OrgApi(this));
		areas.put(DiaryApi.class, new DiaryApi(this));
		areas.put(ProDiaryApi.class, new ProDiaryApi(this));
		areas.put(MoneyApi.class, new MoneyApi(this));
	}

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/coach/service";
	}

	public void stop() {
		http.stop(0);
	}

	public void register(String method, Handler h) {
		handlers.put(method, h);
	}

	public void page(String prefix, final PageHandler h) {
		final String p = prefix;
		http.createContext(p, ex -> {
			String rest = ex.getRequestURI().getPath().substring(Math.min(p.length(), ex.getRequestURI().getPath().length()));
			String html;
			synchronized (store) {
				html = h.html(rest);
			}
			if (html == null) send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			else send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
		});
	}

	public <T> T api(Class<T> c) {
		return c.cast(areas.get(c));
	}

	public String issueUploadToken() {
		String t = UUID.randomUUID().toString().replace("-", "");
		uploadTokens.add(t);
		return t;
	}

	public String fileUrl(String key) {
		return "http://127.0.0.1:" + port() + "/files/" + key;
	}

	private void service(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
		Req r = new Req(this, params);
		Object out;
		try {
			Handler h = r.method() == null ? null : handlers.get(r.method());
			if (h == null) throw new ApiError(1, "unknown method");
			synchronized (store) {
				out = h.handle(r);
			}
		} catch (ApiError e) {
			JSONObject o = new JSONObject(true);
			o.put("code", e.code);
			o.put("solution", e.solution);
			o.put("message", e.solution);
			out = o;
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			return;
		}
		String body = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
		send(ex, 200, "application/json; charset=UTF-8", body.getBytes("UTF-8"));
	}

	private void upload(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), q);
		byte[] data = readAll(ex.getRequestBody());
		String key = q.get("key"), token = q.get("token");
		if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || key == null || token == null || !uploadTokens.contains(token)) {
			send(ex, 401, "application/json; charset=UTF-8", "{\"error\":\"bad token\"}".getBytes("UTF-8"));
			return;
		}
		store.files.put(key, data);
		JSONObject o = new JSONObject(true);
		o.put("key", key);
		o.put("hash", sha1(data));
		o.put("flag", 0);
		send(ex, 200, "application/json; charset=UTF-8", o.toJSONString().getBytes("UTF-8"));
	}

	private void file(HttpExchange ex) throws IOException {
		String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
		byte[] b = store.files.get(key);
		if (b == null) send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		else send(ex, 200, "application/octet-stream", b);
	}

	private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			into.put(k, v);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static String sha1(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}
}
