/* Stand-in for com.easemob.EMCallBack (Easemob IM SDK): told the result of sending a message. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
