/*
 * Full-screen guide popup that shows up to four icon-and-label buttons, up to four bubble images,
 * optional rotating halos, a guide text and an optional background image, all revealed through
 * animations posted to a handler. getWindow loads the arrays from resources, stores the window,
 * inflated layout, handler, activity, callback and popId in static fields, and only then runs the
 * constructor, which reads those statics. Every click is reported to the PopTreatClick callback as
 * a slot constant. A tap on the root layout runs miss, which fades the parts out and dismisses the
 * window once the last fade ends.
 */
package com.garremex.checkin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garremex.checkin.R;

public class BasePopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * These fields are static, so each successful getWindow call replaces the window, layout,
	 * handler, callback and popId that every instance method and inner runnable reads.
	 */
	private static BasePopupWindow		window;										// 实例化的PopupWindow
	private static View					view;											// 不同界面时被绑定的View
	private static Resources			resources;										// 资源
	private static Context				context;										// Activity
	private static Handler				handler;										// 处理线程
	private static PopTreatClick		popTreatClick;									// 接口回调
	private static int					popId;											// Pop的id
	private LinearLayout				btn_first, btn_second, btn_third, btn_fourth;	// Pop的按钮
	private ImageView					iv_first, iv_second, iv_third, iv_fourth;		// 按钮的Icon
	private TextView					tv_first, tv_second, tv_third, tv_fourth;		// 按钮底下的文字
	private ImageView					backgroud;
	private ImageView					iv_treat_first;
	private ImageView					iv_treat_second;
	private ImageView					iv_treat_third;
	private ImageView					iv_treat_fourth;
	private TextView					tv_content;
	/**
	 * Running delay that miss uses to stagger the button fade-outs; miss resets it to 0 each time
	 * it runs.
	 */
	private int							time;
	
	/**
	 * Values passed to onTreatClick for the four content buttons; bubble clicks use 11 to 14, and
	 * any other clicked view passes its raw view id.
	 */
	public static final int				FIRST_BTN			= 1;
	public static final int				SECOND_BTN			= 2;
	public static final int				THIRD_BTN			= 3;
	public static final int				FOURTH_BTN			= 4;
	
	public static final int				FIRST_TREAT_BTN		= 11;
	public static final int				SECOND_TREAT_BTN	= 12;
	public static final int				THIRD_TREAT_BTN		= 13;
	public static final int				FOURTH_TREAT_BTN	= 14;
	
	public interface PopTreatClick {
		public void onTreatClick(int popId, int btnId);
	}
	
	public void setPopTreatClick(PopTreatClick popTreatClick) {
		// Overwrites the static callback, so it applies to whichever window is current and
		// replaces the activity that getWindow set.
		BasePopupWindow.popTreatClick = popTreatClick;
	}
	
	/**
	 * Relies on getWindow having already inflated the static view and created the handler. Each
	 * part is built only when its input is non-empty, non-null or non-zero. Every reveal is posted
	 * to the handler, so nothing appears until those runnables run.
	 */
	public BasePopupWindow(int[] contentDrawableArray, String[] contentArray, int[] treatDrawableArray,
			String[] hasHalo, String content, int backgroud) {
		// 动态推断不同数量的按钮
		if (contentDrawableArray.length != 0) {
			initContentView(contentDrawableArray, contentArray, backgroud);
		}
		// 动态推断药方按钮是否存在
		if (treatDrawableArray.length != 0) {
			initTreatView(treatDrawableArray);
		}
		// 初始化动画
		if (hasHalo.length != 0) {
			initHalo(hasHalo);
		}
		// 初始化引导文字
		if (content != null) {
			// isHas tells initContent whether buttons share the layout with the guide text.
			if (contentDrawableArray.length == 0) {
				initContent(content, false);
			} else {
				initContent(content, true);
			}
		}
		// 初始化背景
		if (backgroud != 0) {
			initBackGroud(backgroud);
		}
		// A tap anywhere on the root layout starts the exit sequence through onClick.
		View rl = view.findViewById(R.id.rl);
		rl.setEnabled(true);
		rl.setOnClickListener(this);
	}
	
	/***
	 * @param activity
	 *            上下文
	 * @param popId
	 *            PopId
	 * @param contentStringArray
	 *            文字内容介绍
	 * @param drawableIntergerArray
	 *            图片Id型集合
	 * @param treatDrawableIntergerArray
	 *            气泡上的图片
	 * @param hasHalo
	 *            是否需要小光圈
	 * @param content
	 *            引导文字内容
	 * @param backgroud
	 *            背景设置
	 * @return
	 */
	public static BasePopupWindow getWindow(Activity activity, final int popId, int contentStringArray,
			int drawableIntergerArray, int treatDrawableIntergerArray, int hasHalo, String content, int backgroud) {
		// 1.初始化
		resources = activity.getResources();
		// Empty arrays stand for resources that were not given: an id of 0 skips loading, and the
		// constructor then leaves that part out.
		int[] drawableArray = new int[] {};
		int[] treatDrawableArray = new int[] {};
		String[] haloArray = new String[] {};
		String[] contentArray = new String[] {};
		
		// 2.存在图片集合加载图片
		if (drawableIntergerArray != 0) {
			drawableArray = getDrawableArray(drawableIntergerArray);
		}
		// 3.获取内容
		if (contentStringArray != 0) {
			contentArray = resources.getStringArray(contentStringArray);
		}
		// 4.获取Treat图片
		if (treatDrawableIntergerArray != 0) {
			treatDrawableArray = getDrawableArray(treatDrawableIntergerArray);
		}
		// 5.解析小动画字符串数组
		if (hasHalo != 0) {
			haloArray = resources.getStringArray(hasHalo);
		}
		// 6.图片与文字数量一致时才创建
		if (drawableArray.length == contentArray.length) {
			// Reached only when the counts match. For example, 3 drawables with 3 strings builds
			// the window, while 3 with 2 builds nothing.
			BasePopupWindow.popId = popId;
			BasePopupWindow.context = activity;
			// The activity must implement PopTreatClick, or this cast throws ClassCastException.
			BasePopupWindow.popTreatClick = (BasePopupWindow.PopTreatClick) activity;
			// 加载基础布局
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.base_pop_layout, null);
			// view and handler are assigned before the constructor runs, because every init method
			// reads them.
			handler = new Handler();
			// 实例化
			window = new BasePopupWindow(drawableArray, contentArray, treatDrawableArray, haloArray, content, backgroud);
			// 设置PopupWindow的View
			window.setContentView(view);
			// 设置PopupWindow弹出窗体的宽
			window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置PopupWindow弹出窗体的高
			window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置PopupWindow弹出窗体可点击
			window.setFocusable(true);
			// With a background image the backdrop is not set here; with none, the window gets a
			// translucent black fill.
			if (backgroud == 0) {
				// 设置一个半透明的背景
				ColorDrawable dw = new ColorDrawable(0xD0000000);
				window.setBackgroundDrawable(dw);
			}
		}
		// Returns the static field, so on a count mismatch the caller gets the previous window, or
		// null if none was ever built.
		return window;
	}
	
	/**
	 * @param activity
	 *            上下文
	 * @param popId
	 *            PopId
	 * @param contentStringArray
	 *            内容集合
	 * @param drawableIntergerArray
	 *            图片集合
	 * @param treatDrawableIntergerArray
	 *            气泡
	 * @return
	 */
	public static BasePopupWindow getWindow(Activity activity, final int popId, int contentStringArray,
			int drawableIntergerArray, int treatDrawableIntergerArray) {
		// Shortcut without halo, guide text or background image; the zeros and null turn those
		// parts off.
		return getWindow(activity, popId, contentStringArray, drawableIntergerArray, treatDrawableIntergerArray, 0,
				null, 0);
	}
	
	/**
	 * @param activity
	 *            上下文
	 * @param popId
	 *            PopId
	 * @param contentStringArray
	 *            文字内容介绍
	 * @param drawableIntergerArray
	 *            图片Id型集合
	 * @param treatDrawableIntergerArray
	 *            气泡上的图片
	 * @param hasHalo
	 *            是否需要小光圈
	 * @return
	 */
	public static BasePopupWindow getWindow(Activity activity, final int popId, int contentStringArray,
			int drawableIntergerArray, int treatDrawableIntergerArray, int hasHalo) {
		// Adds halo flags but no guide text or background image.
		return getWindow(activity, popId, contentStringArray, drawableIntergerArray, treatDrawableIntergerArray,
				hasHalo, null, 0);
	}
	
	/**
	 * @param activity
	 *            上下文
	 * @param popId
	 *            PopId
	 * @param contentStringArray
	 *            文字内容介绍
	 * @param drawableIntergerArray
	 *            图片Id型集合
	 * @param treatDrawableIntergerArray
	 *            气泡上的图片
	 * @param content
	 *            引导文字内容
	 * @param backgroud
	 *            背景设置
	 * @return
	 */
	public static BasePopupWindow getWindow(Activity activity, final int popId, int contentStringArray,
			int drawableIntergerArray, int treatDrawableIntergerArray, String content, int backgroud) {
		// Guide text plus an optional background image, with no halo.
		return getWindow(activity, popId, contentStringArray, drawableIntergerArray, treatDrawableIntergerArray, 0,
				content, backgroud);
	}
	
	/**
	 * @param activity
	 *            上下文
	 * @param popId
	 *            PopId
	 * @param contentStringArray
	 *            文字内容介绍
	 * @param drawableIntergerArray
	 *            图片Id型集合
	 * @param treatDrawableIntergerArray
	 *            气泡上的图片
	 * @param content
	 *            引导文字内容
	 * @return
	 */
	public static BasePopupWindow getWindow(Activity activity, final int popId, int contentStringArray,
			int drawableIntergerArray, int treatDrawableIntergerArray, String content) {
		// Guide text only, shown over the translucent backdrop.
		return getWindow(activity, popId, contentStringArray, drawableIntergerArray, treatDrawableIntergerArray, 0,
				content, 0);
	}
	
	public static BasePopupWindow getWindow(Activity activity, final int popId, int treatDrawableIntergerArray,
			String content) {
		// Bubbles and guide text with no content buttons; both content arrays stay empty, so the
		// equal-length check passes.
		return getWindow(activity, popId, 0, 0, treatDrawableIntergerArray, 0, content, 0);
	}
	
	/**
	 * @param hasHalo
	 */
	private void initHalo(String[] hasHalo) {
		// Reads exactly the first four flags, so the array needs at least four entries. A value of
		// "1" starts the rotating halo in that slot; any other value leaves the slot untouched.
		if ("1".equals(hasHalo[0])) {
			View animImg1 = view.findViewById(R.id.iv_anim_first);
			handler.post(new haloRunnable(animImg1));
		}
		if ("1".equals(hasHalo[1])) {
			View animImg2 = view.findViewById(R.id.iv_anim_second);
			handler.post(new haloRunnable(animImg2));
		}
		if ("1".equals(hasHalo[2])) {
			View animImg3 = view.findViewById(R.id.iv_anim_third);
			handler.post(new haloRunnable(animImg3));
		}
		if ("1".equals(hasHalo[3])) {
			View animImg4 = view.findViewById(R.id.iv_anim_fourth);
			handler.post(new haloRunnable(animImg4));
		}
	}
	
	/**
	 * @param backGroudResource
	 */
	private void initBackGroud(int backGroudResource) {
		// The background image reveals at once with the same entrance animation as the other
		// parts.
		backgroud = (ImageView) view.findViewById(R.id.backgroud);
		backgroud.setBackgroundResource(backGroudResource);
		delayInViewAnimation(backgroud, 0);
	}
	
	/**
	 * @param treatDrawableArray
	 */
	private void initTreatView(int[] treatDrawableArray) {
		// Cases fall through, so a length of N sets up bubbles N down to 1; a length above four
		// sets up none.
		switch (treatDrawableArray.length) {
			case 4:
				iv_treat_fourth = (ImageView) view.findViewById(R.id.btn_treat_fourth);
				initTreatUI(iv_treat_fourth, treatDrawableArray[3]);
			case 3:
				iv_treat_third = (ImageView) view.findViewById(R.id.btn_treat_third);
				initTreatUI(iv_treat_third, treatDrawableArray[2]);
			case 2:
				iv_treat_second = (ImageView) view.findViewById(R.id.btn_treat_second);
				initTreatUI(iv_treat_second, treatDrawableArray[1]);
			case 1:
				iv_treat_first = (ImageView) view.findViewById(R.id.btn_treat_first);
				initTreatUI(iv_treat_first, treatDrawableArray[0]);
			default:
				break;
		}
	}
	
	/**
	 * 初始化气泡UI
	 * 
	 * @param view
	 * @param resource
	 */
	private void initTreatUI(ImageView view, int resource) {
		view.setImageResource(resource);
		// Bubble clicks come back to onClick, which reports them as 11 to 14.
		view.setOnClickListener(this);
		delayInViewAnimation(view, 0);
	}
	
	/**
	 * 初始化数据
	 * 
	 * @param contentDrawableIntergerArray
	 * @return
	 */
	private static int[] getDrawableArray(int contentDrawableIntergerArray) {
		// Collects each entry's resource id, with 0 for an entry that is not a resource reference,
		// then recycles the TypedArray.
		int[] num = null;
		TypedArray ta = resources.obtainTypedArray(contentDrawableIntergerArray);
		if (ta != null) {
			int len = ta.length();
			num = new int[len];
			for (int i = 0; i < num.length; i++) {
				num[i] = ta.getResourceId(i, 0);
			}
		}
		ta.recycle();
		return num;
	}
	
	/**
	 * 初始化引导文字
	 * 
	 * @param content
	 * @param isHas
	 */
	private void initContent(String content, boolean isHas) {
		// When buttons are shown, the text keeps its existing layout params but gets a 40px bottom
		// margin.
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(content);
		if (isHas) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
			params.setMargins(0, 0, 0, 40);
			tv_content.setLayoutParams(params);
		}
		delayInViewAnimation(tv_content, 0);
	}
	
	/**
	 * 根据内容集合长度初始化内容UI
	 * 
	 * @param contentDrawableArray
	 * @param contentArray
	 * @param backgroud
	 */
	private void initContentView(int[] contentDrawableArray, String[] contentArray, int backgroud) {
		// Same fall-through. A length of 3 sets the third button with a 200 ms delay, the second
		// with 100 and the first with 0, so buttons appear first to last, 100 ms apart.
		// contentArray is at least as long because getWindow matched the lengths.
		switch (contentDrawableArray.length) {
			case 4:
				btn_fourth = (LinearLayout) view.findViewById(R.id.btn_fourth);
				iv_fourth = (ImageView) view.findViewById(R.id.iv_fourth);
				tv_fourth = (TextView) view.findViewById(R.id.tv_fourth);
				initUI(btn_fourth, iv_fourth, contentDrawableArray[3], tv_fourth, contentArray[3], 300, backgroud);
			case 3:
				btn_third = (LinearLayout) view.findViewById(R.id.btn_third);
				iv_third = (ImageView) view.findViewById(R.id.iv_third);
				tv_third = (TextView) view.findViewById(R.id.tv_third);
				initUI(btn_third, iv_third, contentDrawableArray[2], tv_third, contentArray[2], 200, backgroud);
			case 2:
				btn_second = (LinearLayout) view.findViewById(R.id.btn_second);
				iv_second = (ImageView) view.findViewById(R.id.iv_second);
				tv_second = (TextView) view.findViewById(R.id.tv_second);
				initUI(btn_second, iv_second, contentDrawableArray[1], tv_second, contentArray[1], 100, backgroud);
			case 1:
				btn_first = (LinearLayout) view.findViewById(R.id.btn_first);
				iv_first = (ImageView) view.findViewById(R.id.iv_first);
				tv_first = (TextView) view.findViewById(R.id.tv_first);
				initUI(btn_first, iv_first, contentDrawableArray[0], tv_first, contentArray[0], 0, backgroud);
			default:
				break;
		}
	}
	
	/**
	 * 初始化单个按钮UI
	 * 
	 * @param btn
	 * @param iv
	 * @param resource
	 * @param tv
	 * @param content
	 * @param delayTime
	 * @param backgroud
	 */
	private void initUI(LinearLayout btn, ImageView iv, int resource, TextView tv, String content, int delayTime,
			int backgroud) {
		btn.setOnClickListener(this);
		// Hidden until its delayed reveal sets it VISIBLE and plays the entrance animation.
		btn.setVisibility(View.INVISIBLE);
		iv.setImageResource(resource);
		tv.setText(content);
		// With a background image, labels turn gray and each button gets a 34px bottom margin.
		if (backgroud != 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
			tv.setTextColor(resources.getColor(R.color.res_gray));
			params.setMargins(0, 0, 0, 34);
			btn.setLayoutParams(params);
		}
		delayInViewAnimation(btn, delayTime);
	}
	
	private void delayInViewAnimation(View view, long time) {
		// Posts to the handler created in getWindow, which runs on the looper of the thread that
		// called getWindow.
		handler.postDelayed(new delayInRunnable(view), time);
	}
	
	private void delayOutViewAnimation(View view, boolean isEnd, long time) {
		handler.postDelayed(new delayOutRunnable(view, isEnd), time);
	}
	
	/**
	 * Exit sequence: the guide text fades at once, the background and bubbles vanish immediately,
	 * and the buttons fade in reverse order, fourth to first. Each button that is present adds 100
	 * ms. For example, with only the first two buttons, the second fades at 100 ms and the first
	 * at 200 ms.
	 */
	public void miss() {
		// 消失动画内容
		if (tv_content != null) {
			delayOutViewAnimation(tv_content, true, 0);
		}
		// 隐藏背景
		if (backgroud != null) {
			backgroud.setVisibility(View.GONE);
		}
		// 不管有没有都干掉气泡
		if (iv_treat_first != null) {
			iv_treat_first.setVisibility(View.GONE);
		}
		if (iv_treat_second != null) {
			iv_treat_second.setVisibility(View.GONE);
		}
		if (iv_treat_third != null) {
			iv_treat_third.setVisibility(View.GONE);
		}
		if (iv_treat_fourth != null) {
			iv_treat_fourth.setVisibility(View.GONE);
		}
		time = 0;
		if (btn_fourth != null) {
			delayOutViewAnimation(btn_fourth, false, time);
		}
		if (btn_third != null) {
			time += 100;
			delayOutViewAnimation(btn_third, false, time);
		}
		if (btn_second != null) {
			time += 100;
			delayOutViewAnimation(btn_second, false, time);
		}
		// The first button closes the sequence, so its fade carries isEnd and dismisses the window
		// when it finishes.
		if (btn_first != null) {
			time += 100;
			delayOutViewAnimation(btn_first, true, time);
		}
	}
	
	/**
	 * Reveal step: makes the view visible, plays miss_to_in, and clears the animation once it
	 * ends.
	 */
	class delayInRunnable implements java.lang.Runnable {
		private View	view;
		
		public delayInRunnable(View view) {
			this.view = view;
		}
		
		public void run() {
			this.view.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.miss_to_in);
			view.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation paramAnimation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation paramAnimation) {
				}
				
				@Override
				public void onAnimationEnd(Animation paramAnimation) {
					delayInRunnable.this.view.clearAnimation();
				}
			});
		}
	}
	
	/**
	 * Shows a halo image and spins it with the rotate animation; the linear interpolator keeps the
	 * speed constant.
	 */
	class haloRunnable implements java.lang.Runnable {
		private View	view;
		
		public haloRunnable(View view) {
			this.view = view;
		}
		
		public void run() {
			this.view.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
			LinearInterpolator interpolator = new LinearInterpolator(); // 设置插补器
			anim.setInterpolator(interpolator);
			view.startAnimation(anim);
		}
	}
	
	/**
	 * Fades a view with in_to_miss and then leaves it INVISIBLE. When isEnd is true, it also
	 * dismisses the static window in a separately posted message after the animation ends.
	 */
	class delayOutRunnable implements java.lang.Runnable {
		private View		view;
		private boolean	isEnd;
		
		public delayOutRunnable(View view, boolean isEnd) {
			this.view = view;
			this.isEnd = isEnd;
		}
		
		public void run() {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.in_to_miss);
			view.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation paramAnimation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation paramAnimation) {
				}
				
				@Override
				public void onAnimationEnd(Animation paramAnimation) {
					if (isEnd) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								window.dismiss();
							}
						});
					}
					// Keeps the view hidden once the fade is over, instead of letting it show
					// again at full opacity.
					delayOutRunnable.this.view.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl:
				// Disabling the root stops further taps from restarting miss while the fades run.
				v.setEnabled(false);
				miss();
				break;
			case R.id.btn_treat_first:

				popTreatClick.onTreatClick(popId, FIRST_TREAT_BTN);
				break;
			case R.id.btn_treat_second:

				popTreatClick.onTreatClick(popId, SECOND_TREAT_BTN);
				break;
			case R.id.btn_treat_third:

				popTreatClick.onTreatClick(popId, THIRD_TREAT_BTN);
				break;
			case R.id.btn_treat_fourth:

				popTreatClick.onTreatClick(popId, FOURTH_TREAT_BTN);
				break;
			case R.id.btn_first:

				popTreatClick.onTreatClick(popId, FIRST_BTN);
				break;
			case R.id.btn_second:

				popTreatClick.onTreatClick(popId, SECOND_BTN);
				break;
			case R.id.btn_third:

				popTreatClick.onTreatClick(popId, THIRD_BTN);
				break;
			case R.id.btn_fourth:

				popTreatClick.onTreatClick(popId, FOURTH_BTN);
				break;

			default:
				// Any other view that uses this listener reports its raw view id instead of a slot
				// constant.
				popTreatClick.onTreatClick(popId, v.getId());
				break;
		}
	}
}
