/*
 * Shows the live camera preview on a SurfaceView and passes preview frames to the CameraRecorder
 * through the camera's preview callback. The camera arrives already opened and configured.
 * surfaceCreated and surfaceChanged start the preview, and accelerometer updates run from
 * surfaceCreated until surfaceDestroyed. A large enough movement triggers a new autofocus. A tap
 * on the container computes a focus area, draws an animated indicator and focuses there.
 * onAutoFocus serves both paths and schedules the indicator's removal.
 */
package com.taldelor.video;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback,
		SensorEventListener, SurfaceHolder.Callback {
	private Context context;
	private SurfaceHolder holder;
	private Camera camera;
	private CameraRecorder streamer;
	private ImageView focusIndicator;
	SensorManager sensorManager;
	Sensor accelerometer;

	private Animation focusAnimation;

	/**
	 * Last accelerometer reading on each axis, which onSensorChanged compares with the next event.
	 */
	float lastSensorX = 0;
	float lastSensorY = 0;
	float lastSensorZ = 0;

	public CameraPreview(Context context, FrameLayout container,
			ImageView focusIndicator, Camera camera, CameraRecorder streamer) {
		super(context);
		this.camera = camera;
		this.streamer = streamer;
		this.context = context;
		this.focusIndicator = focusIndicator;
		holder = getHolder();
		holder.addCallback(this);
		// Push-buffer type is needed on old Android versions for the camera to draw into the
		// surface; newer versions ignore it.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		container.setOnTouchListener(touchListener);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    try {
	        camera.setPreviewDisplay(holder);
	        camera.setPreviewCallback(streamer);
	        camera.startPreview();
	        sensorManager.registerListener(this, accelerometer,
	                SensorManager.SENSOR_DELAY_NORMAL);
	    } catch (IOException e) {
	        Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
	    }
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		sensorManager.unregisterListener(this, accelerometer);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int weidth,
			int height) {
		if (holder.getSurface() == null) {
			return;
		}
		// The preview is stopped before the display is set again; failures are ignored because the
		// preview may not be running yet.
		try {
			camera.stopPreview();
		} catch (Exception exception) {
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(streamer);
			camera.startPreview();
		} catch (Exception exception) {
	        Log.d("CameraPreview", "Error starting camera preview: " + exception.getMessage());
		}

	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Refocuses when any axis changed by more than 1.0 since the previous event; x going from
		// 0.2 to 1.5 differs by 1.3 and triggers it. The stored values are updated on every event,
		// so a slow drift in small steps never triggers.
		if ((Math.abs(event.values[0] - lastSensorX) > 1.0)
				|| (Math.abs(event.values[1] - lastSensorY) > 1.0)
				|| (Math.abs(event.values[2] - lastSensorZ) > 1.0)) {
			try {
				Camera.Parameters parameters = this.camera.getParameters();
				List<String> ls = parameters.getSupportedFocusModes();
				if (supportsFocusMode("auto", ls)) {
					parameters.setFocusMode("auto");
				}
				this.camera.setParameters(parameters);
				this.camera.autoFocus(this);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		lastSensorX = event.values[0];
		lastSensorY = event.values[1];
		lastSensorZ = event.values[2];
		return;
	}

	@Override
	public void onAutoFocus(boolean arg0, Camera arg1) {
		clearFocusIndicator();
	}

	private void focusOnAreas(List<Camera.Area> areas) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> ls = parameters.getSupportedFocusModes();
			// Continuous video focus is preferred over auto. The tapped areas are applied only
			// when the device reports at least one focus area.
			if (supportsFocusMode("continuous-video", ls)) {
				parameters.setFocusMode("continuous-video");
			} else if (supportsFocusMode("auto", ls)) {
				parameters.setFocusMode("auto");
			}
			if (parameters.getMaxNumFocusAreas() > 0) {
				parameters.setFocusAreas(areas);
			}
			camera.setParameters(parameters);
			camera.autoFocus(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean supportsFocusMode(String s, List<String> ls) {
		return (ls != null) && (ls.indexOf(s) >= 0);
	}

	public Camera.Size getPreviewSize() {
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = params.getPreviewSize();
		return size;
	}

	/**
	 * Maps a position to the camera's -1000..1000 grid relative to the preview size, then builds a
	 * square of 30 times areaMultiple units clamped inside the grid. With a 640x480 preview, a tap
	 * at (320, 240) gives centre (0, 0) and rect (-15, -15, 15, 15). A tap at x 0 gives centre
	 * -1000, so left is clamped to -1000 and right is -970.
	 */
	private Rect calculateFocusRect(float x, float y, float areaMultiple) {
	    float focusAreaSize = 30;
	    int focusArea = Float.valueOf(focusAreaSize * areaMultiple).intValue();
	    int centerX = (int) ((x / getPreviewSize().width) * 2000 - 1000);
	    int centerY = (int) ((y / getPreviewSize().height) * 2000 - 1000);
	    int left = clamp(centerX - focusArea / 2, -1000, 1000 - focusArea);
	    int right = left + focusArea;
	    int top = clamp(centerY - focusArea / 2, -1000, 1000 - focusArea);
	    int bottom = top + focusArea;
	    return new Rect(left, top, right, bottom);
	}
	
	private int clamp(int x, int min, int max) {
	    if (x > max) {
	        return max;
	    }
	    if (x < min) {
	        return min;
	    }
		return x;
	}
	
	private void clearFocusIndicator() {
		// The Handler binds to the calling thread's Looper, so that thread needs one; the
		// indicator is cleared 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				focusIndicator.setBackgroundDrawable(null);

			}
		}, 1000);
	}
	
	/**
	 * Only ACTION_DOWN is handled. It builds one focus area of full weight 1000 from raw screen
	 * coordinates and draws a transparent box with a 1 px green outline. The box shrinks from 0.6
	 * to 0.3 scale about its centre over 500 ms and stays at the end scale. Focusing then starts.
	 * Returning true on down keeps the gesture's later events coming here, and those return false.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

		boolean isTouching = false;
		int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			final List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			float x = event.getRawX();
			float y = event.getRawY();
			Rect touchRect = calculateFocusRect(x, y, 1.0f);
			focusAreas.add(new Camera.Area(touchRect, 1000));

			int strokeWidth = 1;
			int strokeColor = 0xFF00FF00;
			int solidColor = 0x00000000;

			GradientDrawable indicatorDrawable = new GradientDrawable();
			indicatorDrawable
					.setShape(GradientDrawable.RECTANGLE);
			indicatorDrawable.setStroke(strokeWidth, strokeColor);
			indicatorDrawable.setColor(solidColor);

			focusIndicator
					.setBackgroundDrawable(indicatorDrawable);
			float startScale = 0.6f;
			float endScale = 0.3f;
			focusAnimation = new ScaleAnimation(startScale, endScale,
					startScale, endScale, focusIndicator.getWidth() / 2,
					focusIndicator.getHeight() / 2);
			focusAnimation.setDuration(500);
			focusAnimation.setFillEnabled(true);
			focusAnimation.setFillAfter(true);
			focusIndicator.startAnimation(focusAnimation);
			focusOnAreas(focusAreas);
			isTouching = true;
		}
		return isTouching;
	}
	};
}
