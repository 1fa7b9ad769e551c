/*
 * Entry screen that sends the user either through a one-time intro or through a short welcome
 * delay, then on to login or home. On the first launch of each app version name it shows four
 * swipeable splash pages followed by an embedded login page. On later launches it shows a welcome
 * layout for about a second and then calls toHome, which picks login or home from the stored
 * session. The embedded login validates the fields and sends request 10001 with an MD5 of the
 * password. A successful reply stores the user and session in the app before toHome runs.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.DataMgr.User;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.sign.LoginResp;
import com.garremex.checkin.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WelcomeActivity extends XBaseActivity {

	private TextView mForget, mRegist;

	boolean showAnim1, showAnim2;

	int mPushType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value defaults to 0 when the extra is absent and is forwarded only when toHome takes
		// the home branch.
		mPushType = getIntent().getIntExtra("pushtype", 0);
		// A second launch into an existing task finishes at once instead of stacking another entry
		// screen.
		if (!isTaskRoot()) {
			finish();
		} else {
			String version = getVersion();

			// hide navigation bar
			if (Build.VERSION.SDK_INT >= 14) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}

			// The key combines the version name with "_splash", so the intro appears once per
			// version name. The flag is written before the intro is shown, so leaving the intro
			// part way through does not bring it back.
			if (SharedPreferencesMgr.getBoolean(version + "_splash", false)) {
				setContentView(R.layout.layout_welcome);
				countDown();
			} else {
				SharedPreferencesMgr.setBoolean(version + "_splash", true);
				setContentView(R.layout.layout_splash);
				mPager = (MyViewPager) findViewById(R.id.vPager);
				initPage();
			}
		}
	}

	/**
	 * Reads versionName from the package manager; on NameNotFoundException it keeps the initial
	 * value.
	 */
	private String getVersion() {
		String version = "";
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@SuppressLint("NewApi")
	void countDown() {
		// The timer runs for 1000 ms and ticks every 500 ms, but the ticks do nothing, so only
		// onFinish matters: it calls toHome after about one second.
		CountDownTimer t = new CountDownTimer(1000, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				toHome();
			}
		};
		t.start();
	}

	/*
	 * 已登录则进入首页，否则进入登录页
	 */
	private void toHome() {
		// A null or whitespace-only session counts as logged out and leads to LoginActivity.
		if ((mApp.getSession() == null || mApp.getSession().trim().equals(""))) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			// Build.VERSION.SDK holds the API level as a string; the fade-out transition is
			// applied only from level 5 upward.
			int version = Integer.parseInt(android.os.Build.VERSION.SDK);
			if (version >= 5) {
				overridePendingTransition(0, R.anim.alpha_out);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("pushtype", mPushType);
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			int version = Integer.parseInt(android.os.Build.VERSION.SDK);
			if (version >= 5) {
				overridePendingTransition(0, R.anim.alpha_out);
			}
		}

		// Both branches finish this activity, so Back does not return to the welcome screen.
		finish();
	}

	private void initPage() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final ArrayList<View> viewList = new ArrayList<View>();
		// Pages are indexed 0 to 4, and the login page v5 is index 4, which the page listener
		// tests for. initLogin runs before the adapter is built so its fields are ready.
		viewList.add(inflater.inflate(R.layout.layout_splash1, null));

		View v2 = inflater.inflate(R.layout.layout_splash2, null);
		View v3 = inflater.inflate(R.layout.layout_splash3, null);
		View v4 = inflater.inflate(R.layout.layout_splash4, null);
		View v5 = inflater.inflate(R.layout.layout_login, null);

		initLogin(v5);

		viewList.add(v2);
		viewList.add(v3);
		viewList.add(v4);
		viewList.add(v5);

		mPager.setAdapter(new MyViewPagerAdapter(viewList));
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Remembers the last selected page so onPageScrollStateChanged can test it.
			private int index;

			public void onPageSelected(int arg0) {
				index = arg0;
				if (index == 4) {
					if (Build.VERSION.SDK_INT >= 14) {
						// onCreate hid the navigation bar; it is shown again once the login page
						// is reached.
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {
				if (index == 4) {
					// setCanScroll(false) is applied only after the scroll into page 4 has
					// settled, so the swipe that lands there finishes first.
					if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
						mPager.setCanScroll(false);
					}
				}
			}
		});
	}

	/** 验证输入 **/
	boolean verifyInput() {
		// Overwrites the values initLogin preloaded with what the fields now hold. The phone must
		// be exactly 11 characters long (only the length is checked) and the password must not be
		// blank. The first check that fails shows its toast and returns false.
		mStrPhone = mEdtName.getEditableText().toString();
		mStrPsd = mEdtPsd.getEditableText().toString();

		if (mStrPhone.length() != 11) {
			showToast("请输入正确手机号");
		} else if (mStrPsd == null || mStrPsd.trim().equals("")) {
			showToast("请输入密码");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * These fields belong to the login page and are assigned only by initLogin, so on the
	 * welcome-layout path they stay null.
	 */
	EditText mEdtName, mEdtPsd;
	MyViewPager mPager;
	String mStrPhone, mStrPsd;

	private void initLogin(View v) {
		v.findViewById(R.id.btn_forget).setOnClickListener(new myOnClick());
		v.findViewById(R.id.btn_regist).setOnClickListener(new myOnClick());
		v.findViewById(R.id.btn_login).setOnClickListener(new myOnClick());

		mEdtName = (EditText) v.findViewById(R.id.edt_name);
		mEdtPsd = (EditText) v.findViewById(R.id.edt_psd);

		mForget = (TextView) v.findViewById(R.id.btn_forget);
		mRegist = (TextView) v.findViewById(R.id.btn_regist);

		// 给注册 ，忘记密码加下划线
		mForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRegist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		mEdtName.setTypeface(fontFace);
		mEdtPsd.setTypeface(fontFace);

		// Fills the fields from the saved user and mirrors the values into mStrPhone and mStrPsd
		// so they match what is shown.
		User u = DataMgr.getUser();
		mEdtName.setText(u.phone);
		mEdtPsd.setText(u.psd);
		mStrPhone = u.phone;
		mStrPsd = u.psd;
	}

	/**
	 * The forget and register buttons both open RegistActivity, with type "getPwd" or "regist",
	 * and finish this activity. The login button records an event and sends the request only if
	 * verifyInput passes.
	 */
	class myOnClick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_forget:
				Intent i = new Intent(WelcomeActivity.this, RegistActivity.class);
				i.putExtra("type", "getPwd");
				startActivity(i);
				finish();
				RopUtils.showInAnim(WelcomeActivity.this);
				break;
			case R.id.btn_regist:
				onEvent(StatisticKey.EVENT_SIGNUP);
				Intent rg = new Intent(WelcomeActivity.this, RegistActivity.class);
				rg.putExtra("type", "regist");
				startActivity(rg);
				finish();
				RopUtils.showInAnim(WelcomeActivity.this);
				break;
			case R.id.btn_login:
				onEvent(StatisticKey.EVENT_LOGIN);
				if (verifyInput()) {
					login();
				}
				break;
			}

		}
	}

	private void login() {
		initParam();
		mParams.put("phoneNumber", mStrPhone);
		// The password is sent as its MD5 string. Id 10001 is the one onSuccess matches, and no
		// progress dialog is shown.
		mParams.put("password", RopUtils.getMD5String(mStrPsd));
		sendRequest(10001, mParams, false);
	}

	/**
	 * Serves a fixed list of prebuilt views. Each view is its own page key, which is why
	 * isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public int getCount() {
			return mListViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// isFail screens out error entities and raw strings before the cast to LoginResp.
		if (!isFail(obj)) {
			if (10001 == reqType) {
				LoginResp entity = (LoginResp) obj;
				// Flag 0 means success: the phone and entered password are saved and the session
				// is set. The session is set before toHome runs so that toHome takes the home
				// branch.
				if (entity.flag == 0) {
					DataMgr.saveUser(true, mStrPhone, mStrPsd);
					mApp.setCoach(entity.coachId, entity.sessionId);
					mApp.setUName(mStrPhone);
					mApp.setmSmsSwitch(entity.smsSwitch);
					toHome();
				} else {
					// Any other flag shows the server's message and leaves the user on the login
					// page.
					showToast(entity.msg);
				}
			}
		}
	}

}
