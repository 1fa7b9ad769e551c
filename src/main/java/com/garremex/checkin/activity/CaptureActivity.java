package com.garremex.checkin.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码，识别到后打开 ScanResultActivity(extra "url" 为二维码内容)
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends XBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQUEST_CAMERA_PERMISSION = 1;

	private Camera camera;
	private SurfaceHolder holder;
	private final Handler handler = new Handler();
	private boolean decoding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setOnClickListener(R.id.btn_back);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
		// From API 23 the camera needs runtime permission. It opens from surfaceCreated or from
		// the permission callback, whichever comes last.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty grantResults, as when the request is interrupted, counts as a denial and
			// closes the page.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				showToast("没有相机权限，无法扫描");
				finish();
			}
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_back) {
			finish();
			RopUtils.showOutAnim(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		// Does nothing if permission is not granted yet; the permission callback opens it later.
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		// The camera is released on both surface loss and pause, and closeCamera tolerates being
		// called twice.
		closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void openCamera() {
		// Guards against a second open and against opening before the surface exists.
		if (camera != null || holder == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview. The frame bytes handed to onPreviewFrame keep
			// the sensor orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters params = camera.getParameters();
			// Continuous focus is set only where it is supported; otherwise the default mode
			// stays.
			if (params.getSupportedFocusModes() != null
					&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Delivers one frame. onDecoded asks for the next one after each failed decode.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			ILog.d("CaptureActivity open camera failed " + e);
			closeCamera();
		} catch (RuntimeException e) {
			ILog.d("CaptureActivity open camera failed " + e);
			closeCamera();
			showToast("无法打开相机");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Only one decode runs at a time; frames that arrive meanwhile are dropped.
		if (decoding || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width, height = size.height;
		decoding = true;
		// Decoding runs off the main thread. The handler posts the result back, so decoding and
		// onDecoded are only touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						onDecoded(text);
					}
				});
			}
		}.start();
	}

	private void onDecoded(String text) {
		// null means no code was found. The next frame is requested only while the camera is still
		// open, because a pause during decoding releases it.
		if (text != null) {
			Intent it = new Intent(this, ScanResultActivity.class);
			it.putExtra("url", text);
			startActivity(it);
			finish();
		} else if (camera != null) {
			// 没识别出来，继续取下一帧
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 从 YUV(NV21) 预览帧中识别二维码，识别不出时返回 null */
	static String decode(byte[] yuv, int width, int height) {
		// Reads the whole frame (offset 0,0, full size) without mirroring, using only the
		// luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height,
				false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
