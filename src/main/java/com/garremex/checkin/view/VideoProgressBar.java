package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制视频进度条：progress 为 0~100 的百分比，duration 为最长录制秒数，
 * 在最短可用时长（3秒）处画一条刻度
 */
public class VideoProgressBar extends View {

	private static final int MIN_SECONDS = 3;

	private final Paint paint = new Paint();
	private int progress;
	private int duration;

	public VideoProgressBar(Context context) {
		super(context);
	}

	public VideoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(int seconds) {
		duration = seconds;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped, so 150 draws as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(0x66000000);
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(0xff4cd964);
		canvas.drawRect(0, 0, w * progress / 100f, h, paint);
		// The marker is drawn only when the maximum exceeds 3 s. It sits at 3/duration of the
		// width, 2px wide; for example, 10 s on a 300px bar puts it at 90px.
		if (duration > MIN_SECONDS) {
			float x = w * MIN_SECONDS / (float) duration;
			paint.setColor(Color.WHITE);
			canvas.drawRect(x - 1, 0, x + 1, h, paint);
		}
	}
}
