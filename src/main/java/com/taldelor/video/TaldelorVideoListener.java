/*
 * Callbacks from the SDK for elapsed seconds, recording finished, and reset finished.
 */
package com.taldelor.video;

public interface TaldelorVideoListener {

	/*
	 * 视频录制时长更改的回调
	 */
	void onProgressUpdate(long currentSecond);
	/*
	 * 录制结束的回调，在录到最大时长的时候会回调，也可以在自己调用录制停止时回调
	 */
	void onRecordingFinished();
	/*
	 * 重置的回调，在录制中点击重置才会有 回调
	 */
	void onResetFinished();
	
}
