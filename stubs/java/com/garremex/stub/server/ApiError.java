// 本文件属于应用后台 (api.checkin.example/coach/service) 的替身服务器：业务错误，写成 {"code","solution","message"}。
package com.garremex.stub.server;

public class ApiError extends Exception {
	public final int code;
	public final String solution;

	public ApiError(int code, String solution) {
		super(solution);
		this.code = code;
		this.solution = solution;
	}
}
