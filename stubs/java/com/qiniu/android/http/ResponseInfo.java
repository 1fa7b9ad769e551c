/* Stand-in for com.qiniu.android.http.ResponseInfo (Qiniu Android SDK): HTTP status and error of one upload. */
package com.qiniu.android.http;

public final class ResponseInfo {

	/** SDK: 网络错误 (没有 HTTP 应答) */
	public static final int NetworkError = -1;

	public final int statusCode;

	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo:status:" + statusCode + ", error:" + error + "}";
	}
}
