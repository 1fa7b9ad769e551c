/*
 * Front object for apps that owns a CameraRecorder, a CameraController and the CameraPreview, and
 * turns recorder events into TaldelorVideoListener calls. Video, audio and thumbnail settings are
 * read only by initSDK, so they must be set before it. initSDK configures the recorder, sets up
 * the camera, sizes the preview, adds it to the container and starts the recorder. After that,
 * start, pause, stop, cancel and reset act on the recorder, and releaseCamera frees the camera
 * last.
 */
package com.taldelor.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

public class TaldelorVideoSDK {

	private final Context context;
	private String filePath;
	private String thumbnailFile = null;
	private boolean hasThumbnail = false;
	private boolean resetting;

	private int videoWidth = 320;
	private int videoHeight = 320;
	private int videoBitrate = 540000;

	private int audioBitrate = 32000;
	private int sampleRate = 44100;

	private Camera camera;
	private CameraController cameraController;
	private CameraRecorder streamer;
	private Camera.CameraInfo cameraInfo;
	private CameraPreview preview;
	private ImageView focusIndicator;
	private FrameLayout previewContainer;
	private int maxDuration;
	private TaldelorVideoListener listener = null;
	/**
	 * Acts only while reset() has set resetting. It resets and restarts the recorder, reports zero
	 * seconds and reset finished, then clears the flag. listener is called here directly, so it
	 * must be set before reset is used.
	 */
	private CameraRecorder.CompleteListener resetCallback = new CameraRecorder.CompleteListener() {
		@Override
		public void onComplete() {
			if(resetting) {
				streamer.reset();
				try {
					streamer.start2();
				} catch (IOException e) {
				}
				listener.onProgressUpdate(0L);
				listener.onResetFinished();
				resetting = false;
			}
		}
	};
  
	private CameraRecorder.StopListener recordingCallback = new CameraRecorder.StopListener() {
		@Override
		public void onStop() {
			if (listener != null) {
				listener.onRecordingFinished();
			}
		}
	};

	private CameraRecorder.ProgressListener progressCallback = new CameraRecorder.ProgressListener() {
		@Override
		public void onProgress(long progress) {
			if (listener != null) {
				// Converts milliseconds to seconds, counting a second as reached from 800 ms in,
				// so 2800 becomes 3 and 2700 becomes 2.
				listener.onProgressUpdate((progress + 200) / 1000);
			}
		}
	};

	public TaldelorVideoSDK(Context context, String filePath, FrameLayout container) { 
		this.context = context;
		this.filePath = filePath;
		this.previewContainer = container;
		this.resetting = false;

		streamer = new CameraRecorder();
		cameraController = new CameraController();
		focusIndicator = new ImageView(context);

		streamer.setProgressListener(progressCallback);
		streamer.setStopListener(recordingCallback);
		streamer.setCompleteListener(resetCallback);
	}

	public void setTaldelorVideoListener(TaldelorVideoListener myListener) {
		this.listener = myListener;
	}

	public void setVideoParameters(int videoWidth, int videoHeight,
			int videoBitrate) {
		// If the width is above 640 or the height above 480, the whole call is ignored, bitrate
		// included, and earlier values stay (320x320 at 540000 by default).
		if (videoWidth > 640 || videoHeight > 480) {
			return;
		}
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.videoBitrate = videoBitrate;
	}

	public void setAudioParmeters(int audioBitrate, int sampleRate) {
		this.audioBitrate = audioBitrate;
		this.sampleRate = sampleRate;
	}

	public void setThumbnail(String thumbnailFilePath) {
		thumbnailFile = thumbnailFilePath;
		hasThumbnail = true;
	}
	
	public void getThumbnail(String thumnailPath) {
		streamer.generateThumbnail(thumnailPath);
	}

	public void initSDK() {
		if (hasThumbnail) {
			streamer.configureWithThumbnail(filePath, thumbnailFile,
					videoWidth, videoHeight, videoBitrate, audioBitrate,
					sampleRate);
		} else {
			streamer.configure(filePath, videoWidth, videoHeight, videoBitrate,
					audioBitrate, sampleRate);
		}
		cameraController.configure();
		camera = cameraController.getCamera();

		previewContainer.getLayoutParams();
		preview = new CameraPreview(context, previewContainer, focusIndicator,
				camera, streamer);

		DisplayMetrics mDm = context.getResources().getDisplayMetrics();
		previewContainer.addView(preview);

		ViewGroup.LayoutParams lp = preview.getLayoutParams();

		lp.width = mDm.widthPixels;
		// The preview fills the screen width, and its height is scaled by the video aspect in
		// integer math: 1080 px wide at 640x480 gives 810. A zero video width throws
		// ArithmeticException here.
		lp.height = mDm.widthPixels * videoHeight / videoWidth;

		preview.setLayoutParams(lp);

		cameraInfo = new Camera.CameraInfo();
		streamer.setCamera(camera, cameraInfo);

		previewContainer.addView(focusIndicator);

		try {
			// An IOException from start2 is ignored.
			streamer.start2();
		} catch (IOException e) {
		}
		streamer.setCallbackInterval(200L);
	}

	public void start() {
		streamer.resume();
	}

	public boolean isStarted() {
		return streamer.isRecording();
	}

	public void stop() {
		streamer.stop2();
	}

	public void cancel() {
		streamer.cancel();
	}
	
	public void reset() {
		// resetCallback reads this flag and restarts recording only while it is true.
		this.resetting = true;
		streamer.disablePreviewStop();
		streamer.cancel();
	}

	public void openFlash() {
		cameraController.turnOnFlash();
	}

	public void closeFlash() {
		cameraController.turnOffFlash();
	}

	public void pause() {
		streamer.pause();
	}

	public void setMaxRecorderDuration(long time) {
		// time is in seconds and the recorder gets milliseconds, so 15 becomes 15000.
		maxDuration = (int) time * 1000;
		streamer.setMaxDuration(time * 1000);
	}

	public void releaseCamera() {
		// Setting the field to null makes repeat calls do nothing.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
