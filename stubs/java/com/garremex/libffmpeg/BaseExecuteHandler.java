/* Stand-in for com.garremex.libffmpeg.BaseExecuteHandler (callback of the native ffmpeg wrapper): told how a command ended, on the main thread. */
package com.garremex.libffmpeg;

public class BaseExecuteHandler {

	public void onSuccess(String message) {
	}

	public void onFailure(String message) {
	}

	public void onFinish() {
	}
}
