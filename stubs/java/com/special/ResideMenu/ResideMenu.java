/*
 * Stand-in for com.special.ResideMenu.ResideMenu (SpecialCyCi's ResideMenu side menu, not on Maven Central),
 * in the form this app customised it: the menu builds its own items (user header and entries with the ids
 * HomeActivity's click listener handles) and shows the coach's name, avatar and red dots.
 * attachToActivity() lays it over the activity's window; openMenu() shows it, closeMenu() (or a click
 * beside the menu) hides it, each telling the OnMenuListener; a click on an item goes to the listener given
 * to the constructor. No swipe gestures and no scaling animation.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.pridatra.base.BaseImageLoader;

public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;

	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final View.OnClickListener mItemClickListener;

	private final LinearLayout mMenuLayout;

	private final ImageView mUserImage;

	private final TextView mUserName;

	private final View mOrgNotify;

	private final View mLogNotify;

	private final View mSystemNotify;

	private OnMenuListener mMenuListener;

	private boolean mOpened;

	public ResideMenu(Activity activity, View.OnClickListener itemClickListener) {
		super(activity);
		mItemClickListener = itemClickListener;
		setVisibility(GONE);
		setBackgroundColor(0x80000000);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});

		mMenuLayout = new LinearLayout(activity);
		mMenuLayout.setOrientation(LinearLayout.VERTICAL);
		mMenuLayout.setBackgroundColor(0xff2b2b2b);
		mMenuLayout.setClickable(true);
		addView(mMenuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		LinearLayout userLayout = addItem(R.id.user_info_layout, null);
		mUserImage = new ImageView(activity);
		int size = dp(56);
		userLayout.addView(mUserImage, 0, new LinearLayout.LayoutParams(size, size));
		mUserName = (TextView) userLayout.getChildAt(1);
		mOrgNotify = addDot(userLayout);
		addItem(R.id.courses_layout, "班级管理");
		mLogNotify = addDot(addItem(R.id.log_layout, "训练日记"));
		addItem(R.id.video_layout, "短视频");
		addItem(R.id.wallet_layout, "我的钱包");
		mSystemNotify = addDot(addItem(R.id.system_layout, "消息"));
		addItem(R.id.custom_layout, "个人助手");
		addItem(R.id.setup_layout, "设置");
		addItem(R.id.scan_layout, "扫一扫");
	}

	private LinearLayout addItem(int id, String title) {
		LinearLayout item = new LinearLayout(getContext());
		item.setId(id);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(dp(20), dp(12), dp(40), dp(12));
		item.setOnClickListener(mItemClickListener);
		TextView text = new TextView(getContext());
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		text.setText(title);
		item.addView(text);
		mMenuLayout.addView(item);
		return item;
	}

	private View addDot(LinearLayout item) {
		View dot = new View(getContext());
		dot.setBackgroundColor(Color.RED);
		dot.setVisibility(GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
		lp.leftMargin = dp(6);
		item.addView(dot, lp);
		return dot;
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener menuListener) {
		mMenuListener = menuListener;
	}

	/** 此替身没有滑动手势, 各方向本来都不能滑开菜单 */
	public void setSwipeDirectionDisable(int direction) {
	}

	/**
	 * Both directions show the one item list in this stub, only moved to that side; the ResideMenu
	 * library keeps separate left and right menus.
	 */
	public void openMenu(int direction) {
		((LayoutParams) mMenuLayout.getLayoutParams()).gravity = direction == DIRECTION_RIGHT ? Gravity.RIGHT
				: Gravity.LEFT;
		mMenuLayout.requestLayout();
		mOpened = true;
		setVisibility(VISIBLE);
		bringToFront();
		if (mMenuListener != null)
			mMenuListener.openMenu();
	}

	public void closeMenu() {
		mOpened = false;
		setVisibility(GONE);
		if (mMenuListener != null)
			mMenuListener.closeMenu();
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void setUserName(String name) {
		mUserName.setText(name);
	}

	public void setUserImage(String url) {
		BaseImageLoader.setUrlDrawable(mUserImage, url);
	}

	public void setOrgNotify(boolean show) {
		mOrgNotify.setVisibility(show ? VISIBLE : GONE);
	}

	public void setLogNotify(boolean show) {
		mLogNotify.setVisibility(show ? VISIBLE : GONE);
	}

	public void setSystemNotify(boolean show) {
		mSystemNotify.setVisibility(show ? VISIBLE : GONE);
	}
}
