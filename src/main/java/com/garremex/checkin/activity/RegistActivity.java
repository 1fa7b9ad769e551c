/*
 * Drives one screen for registration, password recovery and password change, chosen by the
 * intent's type extra, which sets the title, button text and whether the phone field shows.
 * Tapping next checks the phone and password fields, then requests a verification code; a
 * successful reply opens CodeVerifyActivity with phone, password and type under request 10. When
 * that screen returns RESULT_OK this one finishes with RESULT_OK too, while backing out returns
 * RESULT_CANCELED and, for registration or recovery, reopens the login screen.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.sign.VCodeResp;

public class RegistActivity extends XBaseActivity {
	
	private EditText edtPhone;
	private EditText edtPsd;
	private String  mStrPhone;
	private String  mStrPsd;
	private LinearLayout phone_layout;
	private Button mNextBtn;
	private TextView mTitleTv;
	/**
	 * Must be set by the caller; any value other than regist, getPwd or modifyPwd leaves the
	 * layout defaults and getVCode sends no request.
	 */
	private String mType;//获取界面类型
	String[] signUpMsg = {"手机号已注册","验证码已过期","验证码错误"};
	String[] vCodeMsg = {"手机号已注册","验证码已过期","验证码错误"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_regist);
		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_next);
		setOnClickListener(R.id.btn_get_vcode);
		edtPhone = (EditText)findViewById(R.id.edt_phone_num);
		edtPsd = (EditText)findViewById(R.id.edt_set_psd);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		mTitleTv = (TextView) findViewById(R.id.txt_title);
		mNextBtn = (Button) findViewById(R.id.btn_next);
		mType = getIntent().getStringExtra("type");
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		
		edtPhone.setTypeface(fontFace);
		edtPsd.setTypeface(fontFace);
		
		if (mType.equals("regist")) {
			mTitleTv.setText("注册");
			mNextBtn.setText("下一步");
		}else if(mType.equals("getPwd")){
			mTitleTv.setText("忘记密码");
			mNextBtn.setText("获取验证码");
		}else if(mType.equals("modifyPwd")){
			// Password change hides the phone entry, so the phone checks and the phoneNumber
			// parameter are skipped in this mode.
			phone_layout.setVisibility(View.GONE);
			mTitleTv.setText("更改密码");
			mNextBtn.setText("获取验证码");
		}
	}
	
	@Override
	public void treatClickEvent(int btnId) {
		super.treatClickEvent(btnId);
		switch(btnId){
		case R.id.btn_back:
			hideKeyboard(edtPsd);
			if (mType.equals("regist")||mType.equals("getPwd")) {
				Intent i = new Intent(RegistActivity.this, LoginActivity.class);
				startActivity(i);
			}
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.btn_next://获取验证码
			// Checks stop at the first failure: empty phone, phone not 11 characters after
			// trimming, then empty password, with both phone checks skipped in modifyPwd; a
			// 10-character phone shows the format error even if the password is empty.
			mStrPhone = edtPhone.getEditableText().toString();
			mStrPsd = edtPsd.getEditableText().toString();
			if (mStrPhone==null||(mStrPhone.trim().equals("")&&!mType.equals("modifyPwd"))) {
				showToast("请输入手机号");
			}else if (mStrPhone.trim().length()!=11&&!mType.equals("modifyPwd")) {
				showToast("手机号码格式错误");
			}else if (mStrPsd==null||mStrPsd.trim().equals("")) {
				showToast("请输入密码");
			}else{
				getVCode();
			}
			break;
		default:
			break;
		}
	}

	private void getVCode() {
		initParam();
		// The untrimmed field text is sent as phoneNumber; in modifyPwd no phone is sent and v is
		// set to 1.3.0 instead.
		if(!mType.equals("modifyPwd"))
		mParams.put("phoneNumber", mStrPhone);
		
		if(mType.equals("modifyPwd")){
			mParams.put("v", "1.3.0");
		}
		// Registration uses request 10003, while recovery and change share 10006; onSuccess
		// handles both.
		if (mType.equals("regist")) {
			sendRequest(10003, mParams, false);
		}else if(mType.equals("getPwd")||mType.equals("modifyPwd")){
			sendRequest(10006, mParams, false);
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// Replies rejected by isFail are dropped here, before the cast below.
		if(isFail(obj)){
			return;
		}
		if(10003==reqType||10006==reqType){
			VCodeResp vr = (VCodeResp) obj;
			// A non-zero flag shows the server's msg and stays on this screen.
			if(vr.flag != 0){
				showToast(vr.msg);
				return;
			}else{
				Intent it = new Intent(this, CodeVerifyActivity.class);
				// In modifyPwd the phone comes from the reply, since the field was hidden;
				// otherwise it comes from the field.
				if(mType.equals("modifyPwd"))
				it.putExtra("phoneNumber", vr.phoneNumber);//手机号
				else
				it.putExtra("phoneNumber", edtPhone.getText().toString());//手机号	
				it.putExtra("password", edtPsd.getText().toString());
				it.putExtra("type", mType);
				startActivityForResult(it, 10);
				RopUtils.showInAnim(this);
				showToast("验证码发送成功");
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the CodeVerifyActivity launch; success there closes this screen with
		// RESULT_OK, and any other result keeps it open.
		if(resultCode==RESULT_OK&&requestCode==10){
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats btn_back's exit, except that it does not hide the keyboard.
		if(KeyEvent.KEYCODE_BACK ==keyCode){
			if (mType.equals("regist")||mType.equals("getPwd")) {
				Intent i = new Intent(RegistActivity.this, LoginActivity.class);
				startActivity(i);
			}
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
