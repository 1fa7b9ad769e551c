// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：一次请求的参数。
package com.garremex.stub.server;

import java.util.Map;

public class Req {
	public final BackendServer server;
	private final Map<String, String> params;

	Req(BackendServer server, Map<String, String> params) {
		this.server = server;
		this.params = params;
	}

	public String get(String name) {
		return params.get(name);
	}

	public int getInt(String name, int def) {
		String v = params.get(name);
		if (v == null || v.trim().isEmpty()) return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String method() {
		return params.get("method");
	}

	public Store.Coach coachOrNull() {
		String sid = params.get("sessionId");
		if (sid == null) return null;
		Integer id = server.store.sessions.get(sid);
		return id == null ? null : server.store.coaches.get(id);
	}

	public Store.Coach coach() throws ApiError {
		Store.Coach c = coachOrNull();
		if (c == null) throw new ApiError(1001, "请重新登录");
		return c;
	}
}
