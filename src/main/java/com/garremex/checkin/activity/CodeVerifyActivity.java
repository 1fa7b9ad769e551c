/*
 * Verifies a phone number with a verification code, either to register or to reset or change a
 * password. The "type" extra sets the title, picks the request getVCode sends (10003 for "regist",
 * 10006 for "getPwd" or "modifyPwd") and decides whether finish calls signUp (10002) or resetPwd
 * (10007). A 60-second countdown, driven by a Handler that posts UpdateTime once a second, keeps
 * the resend button disabled until expire reaches zero. onSuccess routes each response by request
 * type. A zero flag moves on: it stores the session and goes home, or restarts the countdown. A
 * non-zero flag shows a message from a table.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.sign.SignInResp;
import com.garremex.checkin.model.sign.VCodeResp;

public class CodeVerifyActivity extends XBaseActivity {

	private String mType;
	private String mPassword;
	private String mStrPhone;
	private Button btnGetVCode;

	private EditText mVcodeEt;
	private TextView mPhoneNum;
	private TextView mTv2;
	private TextView mTitleTv;
	/**
	 * Seconds left on the countdown. It is set to 60 in initView and again after each successful
	 * code request, and drops by one on each UpdateTime tick.
	 */
	int expire; // 过期时间(单位：秒)

	Handler handler;
	UpdateTime run;

	/**
	 * Indexed by flag - 1, so response flags 1, 2 and 3 pick the first, second and third message.
	 * For example, flag 3 shows the third entry.
	 */
	String[] signUpMsg = { "手机号已注册", "验证码已过期", "验证码错误" };

	String[] vCodeMsg = { "手机号已注册", "验证码已过期", "验证码错误" };

	String[] resetPwdMsg = { "手机号已注册", "验证码已过期", "验证码错误" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_verify);

		initView();
	}

	private void initView() {
		mType = getIntent().getStringExtra("type");
		mPassword = getIntent().getStringExtra("password");
		mStrPhone = getIntent().getStringExtra("phoneNumber");
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_get_vcode);

		mTitleTv = (TextView) findViewById(R.id.txt_title);
		mPhoneNum = (TextView) findViewById(R.id.phoneNumber);
		mPhoneNum.setText(mStrPhone);

		btnGetVCode = (Button) findViewById(R.id.btn_get_vcode);

		mVcodeEt = (EditText) findViewById(R.id.vcode_et);

		mTv2 = (TextView) findViewById(R.id.tv2);
		// mType is dereferenced directly, so the launching Intent must carry the "type" extra. Any
		// value other than these three leaves the layout's default title and mTv2 visibility.
		if (mType.equals("regist")) {
			mTitleTv.setText("验证手机");
			mTv2.setVisibility(View.GONE);
		} else if (mType.equals("getPwd")) {
			mTitleTv.setText("找回密码");
			mTv2.setVisibility(View.VISIBLE);
		} else if (mType.equals("modifyPwd")) {
			mTitleTv.setText("更改密码");
			mTv2.setVisibility(View.VISIBLE);
		}
		expire = 60;

		// The first countdown starts as soon as the screen opens, without a code request from this
		// screen, so the resend button is disabled for the first 60 seconds.
		updateTime();

	}

	public void treatClickEvent(int id) {
		super.treatClickEvent(id);

		switch (id) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.btn_finish:
			if (mVcodeEt.getText().toString() == null
					|| mVcodeEt.getText().toString().trim().equals("")) {
				showToast("请输入验证码");
			} else {
				// A type other than the three known values does nothing on finish.
				if (mType.equals("regist")) {
					signUp();
				} else if (mType.equals("getPwd") || mType.equals("modifyPwd")) {
					resetPwd();
				}
			}
			break;
		case R.id.btn_get_vcode:
			getVCode();
			break;

		default:
			break;
		}
	}

	private void getVCode() {
		initParam();
		mParams.put("phoneNumber", mStrPhone);
		if (mType.equals("regist")) {
			sendRequest(10003, mParams, false);
		} else if (mType.equals("getPwd") || mType.equals("modifyPwd")) {
			sendRequest(10006, mParams, false);
		}
	}

	private void signUp() {
		initParam();
		mParams.put("phoneNumber", mStrPhone);
		// The password is sent as the string returned by RopUtils.getMD5String. toHome later
		// stores the unhashed mPassword through DataMgr.
		mParams.put("password", RopUtils.getMD5String(mPassword));
		mParams.put("vcode", mVcodeEt.getText().toString());
		sendRequest(10002, mParams, false);
	}

	private void resetPwd() {
		initParam();
		// For modifyPwd the request carries a "v" field instead of the phone number. Both password
		// fields get the same hash because this screen takes only one password.
		if (mType.equals("modifyPwd")) {
			mParams.put("v", "1.3.0");
		} else {
			mParams.put("phoneNumber", mStrPhone);
		}
		mParams.put("password", RopUtils.getMD5String(mPassword));
		mParams.put("confirmPassword", RopUtils.getMD5String(mPassword));
		mParams.put("vcode", mVcodeEt.getText().toString());
		sendRequest(10007, mParams, false);
	}

	/**
	 * Creates the handler only once and reuses it. Each call builds a new UpdateTime and posts it
	 * with a one-second delay.
	 */
	void updateTime() {
		if (handler == null) {
			handler = new Handler();
		}
		run = new UpdateTime();
		handler.postDelayed(run, 1000);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (isFail(obj)) {
			// 请求失败
			return;
		}
		if (10002 == reqType) {
			SignInResp resp = (SignInResp) obj;
			// Flag 0 means success. The session is stored with mApp.setCoach before toHome runs.
			if (resp.flag == 0) {
				mApp.setCoach(resp.coachId, resp.sessionId);
				toHome();
			} else {
				// On failure the resend button is enabled again so the user can ask for a new
				// code.
				showToast(signUpMsg[resp.flag - 1]);
				btnGetVCode.setEnabled(true);
				btnGetVCode
						.setBackgroundResource(R.drawable.btn_white_frame_corner_selector);
			}
		} else if (10006 == reqType
				|| 10003 == reqType) {
			VCodeResp resp = (VCodeResp) obj;
			if (resp.flag != 0) {
				showToast(vCodeMsg[resp.flag - 1]);
				btnGetVCode.setEnabled(true);
				btnGetVCode
						.setBackgroundResource(R.drawable.btn_white_frame_corner_selector);
			} else {
				// A successful code request resets the countdown to 60 and starts it again. The
				// button can only be clicked once the previous countdown has reached zero.
				expire = 60;
				updateTime();
			}
		} else if (10007 == reqType) {
			SignInResp resp = (SignInResp) obj;
			if (resp.flag == 0) {
				mApp.setCoach(resp.coachId, resp.sessionId);
				showToast("密码修改成功");
				toHome();
			} else {
				showToast(resetPwdMsg[resp.flag - 1]);
			}

		}
	}

	/**
	 * Saves the phone number and password through DataMgr.saveUser and sets the user name. It then
	 * opens HomeActivity and returns RESULT_OK to the caller before finishing.
	 */
	private void toHome() {
		DataMgr.saveUser(true, mStrPhone, mPassword);
		mApp.setUName(mStrPhone);
		Intent in = new Intent(this, HomeActivity.class);
		startActivity(in);
		setResult(RESULT_OK);
		finish();

		RopUtils.showInAnim(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class UpdateTime implements Runnable {

		UpdateTime() {
		}

		public void run() {
			// expire stops at zero and never goes negative. Starting from 60, the first tick shows
			// 59s; the 60th tick reaches 0, removes the callback and enables the button with the
			// resend label.
			if (expire > 0) {
				expire--;
			}
			if (expire == 0) {
				handler.removeCallbacks(this);
				run = null;
				btnGetVCode.setText("重新获取");
				btnGetVCode.setTextColor(Color.WHITE);
				btnGetVCode.setEnabled(true);
				btnGetVCode
						.setBackgroundResource(R.drawable.btn_white_frame_corner_selector);
			} else {
				btnGetVCode.setEnabled(false);
				btnGetVCode.setTextColor(getResources().getColor(
						R.color.unenabled_txt));
				btnGetVCode
						.setBackgroundResource(R.drawable.btn_light_white_frame_corner_selector);
				btnGetVCode.setText("重新发送验证码(" + expire + "s)");
				// The runnable re-posts itself, so the chain keeps running every second until
				// expire is 0.
				handler.postDelayed(this, 1000);
			}
		}

	}
}
