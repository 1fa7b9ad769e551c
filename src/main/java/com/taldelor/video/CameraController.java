/*
 * Opens the first back-facing camera with Camera.open() on construction and tunes it for video
 * preview. configure() applies metering and focus, picks a supported preview frame rate, then sets
 * NV21 format, a 640x480 preview size and a 90-degree display orientation, writing chosen values
 * into static CameraRecorder fields. The flash methods switch torch mode on or off. configure and
 * the flash methods dereference camera, which is null if opening failed.
 */
package com.taldelor.video;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraController {

	private Camera camera;

	public CameraController() {
		camera = openCamera();
	}

	public void configure() {
		setMetering(camera);
		setContinuousFocus(camera);
		Camera.Parameters parameters = camera.getParameters();
		List<Integer> fpsList = parameters
				.getSupportedPreviewFrameRates(); // auto adjust fps
		// keyFrameInterval is the target rate. An exact match is set as is. Otherwise the entry
		// just before the first larger one is set and written back: for example, with the list
		// [15, 24, 30] and a target of 20, the result is 15. If no entry is larger, no rate is
		// set.
		for (int i = 0; i < fpsList.size(); i++) {
			if (CameraRecorder.keyFrameInterval == fpsList.get(i)) {
				parameters
						.setPreviewFrameRate(CameraRecorder.keyFrameInterval);
				break;
			} else if (CameraRecorder.keyFrameInterval < fpsList.get(i)) {
				// When the first entry already exceeds the target, i is raised so that i - 1 picks
				// that first entry.
				if (i == 0)
					i = 1;
				parameters.setPreviewFrameRate(fpsList.get(i - 1));
				CameraRecorder.keyFrameInterval = fpsList.get(i - 1);
				break;
			}
		}
		parameters.setPreviewFormat(ImageFormat.NV21);
		// These two fields carry the preview width and height.
		CameraRecorder.frameRate = 640;
		CameraRecorder.profile = 480;

		parameters.setPreviewSize(CameraRecorder.frameRate,
				CameraRecorder.profile);
		camera.setDisplayOrientation(90);
		camera.setParameters(parameters);
	}

	public Camera getCamera() {
		return camera;
	}

	private static boolean setContinuousFocus(Camera cb) {
		boolean bool = false;
		if (cb != null) {
			try {
				Camera.Parameters parameters = cb.getParameters();
				List<String> ls = parameters.getSupportedFocusModes();
				if ((ls != null)
						&& (ls.contains("continuous-video"))) {
					parameters
							.setFocusMode("continuous-video");
					cb.setParameters(parameters);
					bool = true;
				} else if ((ls != null)
						&& (ls.contains("auto"))) {
					parameters.setFocusMode("auto");
					bool = true;
				} else {
					bool = true;
				}
			} catch (Exception e) {
				Log.d("TaldelorCameraParam", "localException");
			}
		}

		return bool;
	}

	private boolean setMetering(Camera paramCameraA) {
		boolean bool = false;
		if (paramCameraA != null)
			try {
				Camera.Parameters localParameters = paramCameraA
						.getParameters();
				int i = localParameters.getMaxNumMeteringAreas();
				if (i > 0) {
					List<Camera.Area> localList = new ArrayList<Camera.Area>();
					// Metering-area coordinates span -1000 to 1000, so this covers the middle half
					// horizontally at full height, with weight 600.
					localList.add(new Camera.Area(new Rect(-500, -1000,
							500, 1000), 600));
					localParameters.setMeteringAreas(localList);
				}
				paramCameraA.setParameters(localParameters);
				bool = true;
			} catch (Exception localException) {
				new RuntimeException("safeSetMetering Exception");
			}
		return bool;
	}

	public void turnOnFlash() {
		Camera.Parameters parameter = camera.getParameters();
		parameter.setFlashMode("torch");
		camera.setParameters(parameter);

	}

	public void turnOffFlash() {
		Camera.Parameters parameter = camera.getParameters();
		parameter.setFlashMode("off");
		camera.setParameters(parameter);
	}

	private static Camera openCamera() {
		Camera camera = null;
		try {
			// Any exception leaves camera null.
			camera = Camera.open();
		} catch (Exception exception) {
		}
		return camera;
	}
}
