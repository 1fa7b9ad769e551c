/*
 * Draws a ring whose arc starts at twelve o'clock and runs clockwise over progress/max of the
 * circle, or a filled pie in the second style, with a centred percentage and a fixed label in the
 * ring style. Progress is either set directly from any thread or animated up from zero by a
 * Handler that raises it by one per message.
 */
package com.garremex.checkin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.garremex.checkin.R;

/**
 * 绘制进度的圆形
 * 
 */
public class RoundProgressBar extends View {
	/**
	 * Built with the no-argument Handler constructor, so its messages run on the looper of the
	 * thread that creates the view, normally the UI thread.
	 */
	Handler handler = new ProgressHandler(this);
	/**
	 * 进度对应的颜色
	 */
	private int progressColor;
	/**
	 * 底边划线的颜色
	 */
	private int firstColor;
	/**
	 * 画布背景里的文字颜色
	 */
	private int textColor;
	/**
	 * 文字大小
	 */
	private float textSize;
	/**
	 * 划线的宽度
	 */
	private float strokeWidth;
	/**
	 * 描述的最大值
	 */
	private int max;
	/**
	 * 记录进度的值
	 */
	int progress;
	/**
	 * 动画的目标值
	 */
	int targetProgress;
	/**
	 * 画出文字标记
	 */
	private boolean showText;
	/**
	 * 样式
	 */
	private int style;

	private boolean roundCap = true;

	private Paint paint = new Paint();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Indices 0 to 7 read the styleable entries by position; a missing attribute takes the
		// default shown, with size and stroke width in pixels.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		firstColor = array.getColor(0, Color.RED);
		progressColor = array.getColor(1, Color.GREEN);
		textColor = array.getColor(3, Color.GREEN);
		textSize = array.getDimension(4, 15);
		strokeWidth = array.getDimension(2, 5);
		max = array.getInteger(5, 100);
		showText = array.getBoolean(6, true);
		style = array.getInt(7, 0);
		array.recycle();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int center = getWidth() / 2; // 获取圆心的x坐标
		// Only the width is used, so the centre is (w/2, w/2); with width 200 and stroke 10 the
		// radius is 95, and the stroke's outer edge touches the view edge.
		int radius = (int) (center - strokeWidth / 2f); // 圆环半径

		// 底边大圆画笔
		paint.setColor(firstColor);
		paint.setStyle(Paint.Style.STROKE); // 画笔样式
		paint.setStrokeWidth(strokeWidth); // 线宽
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(center, center, radius, paint); // 画出圆环
		
		// 圆圈里边的文字画笔
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		// The cap set here stays on the paint and gives rounded ends to the progress arc drawn
		// below.
		if (roundCap) {
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// Integer truncation: progress 37 of max 120 gives 30.83, shown as 30%.
		int percent = (int) (((float) progress / (float) max) * 100);
		float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中央
		if (showText && style == 0) {
			canvas.drawText(percent + "%", center - textWidth / 2, center + textSize / 2, paint); // 画出进度百分比
			paint.setColor(getResources().getColor(R.color.text_gray_nine));
			paint.setTextSize(15);
			// The label is drawn in gray at 15 px with its baseline half the main text size above
			// the centre, so it sits over the percentage.
			canvas.drawText("今日出勤率", center - paint.measureText("今日出勤率") / 2, center - textSize / 2, paint); 
		}
		// 描述的大圆画笔
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(progressColor);
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
		case 0: // 圆环样式
			paint.setStyle(Paint.Style.STROKE);
			// Integer arithmetic: 360 * 37 / 120 sweeps 111 degrees.
			canvas.drawArc(oval, -90, 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		case 1: // 实心样式
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, -90, 360 * progress / max, true, paint); // 根据进度画圆弧
			break;
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
	 * 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		// Negative values throw; values above max are clamped to max before being stored and
		// redrawn.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	/**
	 * 根据设置的参数展现动画
	 */
	public synchronized void startAnimate(int target) {
		if (target > max) {
			targetProgress = max;
		}
		if (target <= max) {
			targetProgress = target;
		}
		// Progress restarts from zero so the animation always climbs from empty; a target of 50
		// takes 50 messages, about half a second.
		progress = 0;
		handler.sendEmptyMessage(0);
	}

	/**
	 * startAnimate 的动画：每10毫秒进度加1，直到目标值
	 */
	static class ProgressHandler extends Handler {
		private final RoundProgressBar bar;

		ProgressHandler(RoundProgressBar bar) {
			this.bar = bar;
		}

		@Override
		public void handleMessage(Message msg) {
			// Each message raises progress by one through setProgress, which clamps and redraws;
			// the chain ends once progress reaches targetProgress.
			if (bar.progress < bar.targetProgress) {
				bar.setProgress(bar.progress + 1);
				sendEmptyMessageDelayed(0, 10);
			}
		}
	}
}
