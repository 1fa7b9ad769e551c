package com.garremex.checkin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关控件：点击切换开/关，绘制滑轨和滑块
 */
public class SwitchView extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removes the default check mark and background, so only the track and thumb drawn in
		// onDraw show.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? 0xff4cd964 : 0xffe5e5e5);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The thumb sits at the right end when checked and at the left when not. r - 2 leaves a
		// 2px ring of track around it.
		float cx = isChecked() ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
