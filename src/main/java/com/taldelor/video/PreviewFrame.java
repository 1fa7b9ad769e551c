/*
 * Holds one preview frame's bytes and timestamp with its own copy of the camera info. set keeps a
 * reference to the caller's byte array, while clone copies the array, so only a clone is
 * unaffected by later writes to that buffer.
 */
package com.taldelor.video;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;

public class PreviewFrame {

	private long timestamp;
	private byte[] data;
	private Camera.CameraInfo cameraInfo;

	public PreviewFrame set(long timeStamp, byte[] data, Camera.CameraInfo cameraInfo) {
		this.timestamp = timeStamp;
		this.data = data;
		this.cameraInfo = copyCameraInfo(cameraInfo);
		return this;
	}

	@SuppressLint("NewApi")
	private static Camera.CameraInfo copyCameraInfo(Camera.CameraInfo info) {
		Camera.CameraInfo newInfo = null;
		if (info == null) {
			newInfo = null;
		} else {
				newInfo = new Camera.CameraInfo();
			// canDisableShutterSound exists only from API 17, so it is copied only there and
			// otherwise keeps its default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				newInfo.canDisableShutterSound = info.canDisableShutterSound;
			newInfo.facing = info.facing;
			newInfo.orientation = info.orientation;
		}
		return newInfo;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		PreviewFrame pf = new PreviewFrame();
		pf.data = (byte[]) this.data.clone();
		pf.timestamp = timestamp;
		pf.cameraInfo = PreviewFrame.copyCameraInfo(cameraInfo);
		return pf;
	}

	public byte[] getData() {
		return data;
	}
}
