/*
 * Login screen that fills in the phone and password saved by DataMgr, checks them, and sends
 * request 10001 with the password MD5-hashed. A response with flag 0 stores the credentials and
 * the coach and session data on the application object, then opens HomeActivity; any other flag
 * shows the server message. The register and forgot-password links both open RegistActivity and
 * differ only in the "type" extra. The phone and password fields are written back through DataMgr
 * again in onDestroy.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.sign.LoginResp;

public class LoginActivity extends XBaseActivity {
	private TextView mForget;
	private TextView mRegist;
	EditText mEdtName, mEdtPsd;

	String mStrPhone, mStrPsd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		ILog.d("oncreate LoginActivity");
		initView();
	}

	/*
	 * 页面上所有控件的初始化 以及元素的挂载
	 */
	private void initView() {
		setOnClickListener(R.id.btn_forget);
		setOnClickListener(R.id.btn_regist);
		setOnClickListener(R.id.btn_login);
		 setOnClickListener(R.id.btn_regist);

		mEdtName = (EditText) findViewById(R.id.edt_name);
		mEdtPsd = (EditText) findViewById(R.id.edt_psd);

		mForget = (TextView) findViewById(R.id.btn_forget);
		mRegist = (TextView) findViewById(R.id.btn_regist);

		mForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRegist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/impact.ttf");
		mEdtName.setTypeface(fontFace);
		mEdtPsd.setTypeface(fontFace);

		// The fields are seeded from the saved user so that onDestroy writes the same values back
		// if the user leaves without trying to log in.
		DataMgr.User u = DataMgr.getUser();
		mEdtName.setText(u.phone);
		mEdtPsd.setText(u.psd);
		mStrPhone = u.phone;
		mStrPsd = u.psd;

	}

	/*
	 * 分发处理 各个view的点击事件
	 */
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		Intent in;
		switch (id) {
		case R.id.btn_regist:
			onEvent(StatisticKey.EVENT_SIGNUP);
			in = new Intent(this, RegistActivity.class);
			in.putExtra("type", "regist");
			startActivity(in);
			finish();
			RopUtils.showInAnim(this);
			break;
		case R.id.btn_forget:
			in = new Intent(this, RegistActivity.class);
			in.putExtra("type", "getPwd");
			startActivity(in);
			finish();
			RopUtils.showInAnim(this);
			break;
		case R.id.btn_login:
			onEvent(StatisticKey.EVENT_LOGIN);
			if (verifyInput())
				login();
			break;
		default:
			break;
		}
	}

	boolean verifyInput() {
		boolean ok = false;
		mStrPhone = mEdtName.getEditableText().toString();
		mStrPsd = mEdtPsd.getEditableText().toString();
		// Only the character count is checked: "1380000" (7 characters) is rejected, but any 11
		// characters pass, digits or not.
		if (mStrPhone.length() != 11) {
			showToast("请输入正确手机号");
		} else if (mStrPsd == null || mStrPsd.trim().equals("")) {
			showToast("请输入密码");
		} else
			ok = true;
		return ok;
	}

	private void login() {
		initParam();
		mParams.put("phoneNumber", mStrPhone);
		// The server receives only the MD5 digest; the plain text stays in mStrPsd and is what
		// saveUser receives.
		mParams.put("password", RopUtils.getMD5String(mStrPsd));
		sendRequest(10001, mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (isFail(obj))
			return;
		if (10001 == reqType) {
			LoginResp entity = (LoginResp) obj;
			// Credentials are saved only on flag 0, but onDestroy saves whatever verifyInput last
			// read, including after a failed login.
			if (entity.flag == 0) {
				// 保存用户名密码到本地
				DataMgr.saveUser(true, mStrPhone, mStrPsd);

				// 保存登录信息到环境变量
				mApp.setCoach(entity.coachId, entity.sessionId);
				mApp.setUName(mStrPhone);
				mApp.setmSmsSwitch(entity.smsSwitch);

				toHome();
			} else {
				showToast(entity.msg);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// quit() runs after the default back handling has already begun finishing this activity.
		quit();
	}

	@Override
	protected void onDestroy() {
		// Persists the last phone and password held in the fields, whether they came from saved
		// data or from the most recent login attempt.
		DataMgr.saveUser(true, mStrPhone, mStrPsd);
		super.onDestroy();
	}

	private void toHome() {
		Intent in = new Intent(this, HomeActivity.class);
		startActivity(in);
		finish();
		RopUtils.showInAnim(this);
	}

}
