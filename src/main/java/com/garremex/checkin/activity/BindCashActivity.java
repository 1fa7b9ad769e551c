/*
 * Lets a coach view and change the bank account used for cash withdrawals. On creation it requests
 * the current binding (10047). The reply's identity and account numbers are decoded with Des3Util,
 * filled into the form and kept in mEntity. Every edit runs MyTextWatcher, which disables the
 * finish button while all four fields match mEntity. Finish validates the fields, then sends
 * request 10048 with the id and account encoded under the same key; a zero flag closes the screen
 * with RESULT_OK.
 */
package com.garremex.checkin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.AESUtils;
import com.garremex.checkin.common.Des3Util;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.money.SimpleBindInfo;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.view.BankTagPickDialog;

/**
 * 绑定提现账号
 *
 */
public class BindCashActivity extends XBaseActivity {

	/**
	 * Used both by encode in saveBindInfo and by decode in onSuccess, so both directions go
	 * through one key.
	 */
	private static final String DES3_KEY = "DES3_KEY_PLACEHOLDER";

	private EditText mNameEt;
	private EditText mIdEt;
	private TextView mBankName;
	private EditText mBankcardEt;
	/**
	 * Stays null until the 10047 reply arrives; MyTextWatcher treats null as changed and keeps
	 * finish enabled.
	 */
	private SimpleBindInfo mEntity;
	private TextView mFinishBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_cash);
		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_cancel);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_submit);
		setOnClickListener(R.id.bank_layout);
		mNameEt = (EditText) findViewById(R.id.name_et);
		mIdEt = (EditText) findViewById(R.id.id_et);
		mBankcardEt = (EditText) findViewById(R.id.bankcard_et);
		mBankName = (TextView) findViewById(R.id.bank_name);
		mFinishBtn = (TextView) findViewById(R.id.btn_finish);
		// Each field has its own watcher, but each one runs the same full comparison, so any
		// single edit re-evaluates all four fields.
		mNameEt.addTextChangedListener(new MyTextWatcher());
		mIdEt.addTextChangedListener(new MyTextWatcher());
		mBankcardEt.addTextChangedListener(new MyTextWatcher());
		// mBankName is a TextView, so its watcher fires when the bank dialog sets the text rather
		// than from typing.
		mBankName.addTextChangedListener(new MyTextWatcher());
		mNameEt.setOnFocusChangeListener(new MyFocusChangeListener(TYPE_NAME));
		mIdEt.setOnFocusChangeListener(new MyFocusChangeListener(TYPE_ID));
		mBankcardEt.setOnFocusChangeListener(new MyFocusChangeListener(TYPE_BANKCARD));
		// Runs only after the fields and watchers exist, because the reply fills these fields.
		getBindInfo();
	}

	@Override
	public void hideKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_finish:
			if (verifyInfo()) {
				saveBindInfo();
			}
			break;
		case R.id.btn_cancel:
			hideKeyboard(mNameEt);
			// Cancel reports RESULT_CANCELED explicitly; the hardware back key in onKeyDown
			// finishes without setting a result.
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.bank_layout:
			//选择银行
			BankTagPickDialog mTimePick = new BankTagPickDialog(this, new BankTagPickDialog.DetailTagPickedListener() {
				
				@Override
				public void timePicked(int which) {
					// which is used directly as an index into tags; setting the text also reruns
					// MyTextWatcher.
					mBankName.setText(tags[which]);
				}
			});
			mTimePick.goShow();
			break;
		default:
			break;
		}
	}
	
	private void saveBindInfo() {
		try {
			initParam();
			mParams.put("v", "4.0");
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("sessionId", mApp.getSession());
			mParams.put("name", mNameEt.getText().toString());
			
			mParams.put("identity", Des3Util.encode(DES3_KEY,mIdEt.getText().toString()));

			mParams.put("bankName", mBankName.getText().toString());
			//传加密信息
			mParams.put("bankAccount",  Des3Util.encode(DES3_KEY,mBankcardEt.getText().toString()));
			sendRequest(10048, mParams, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getBindInfo() {
		initParam();
		mParams.put("v", "4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		ILog.d("name->"+mNameEt.getText().toString() +",identity->"+ AESUtils.encryptByPublicKey(mIdEt.getText().toString()));
		sendRequest(10047, mParams, false);
	}
	
	/**
	 * Checks run in field order and stop at the first blank one, so one tap shows one toast; with
	 * both the name and card empty, only the name message appears.
	 */
	private boolean verifyInfo() {
		boolean suc = false;
		if (mNameEt.getText().toString().trim().length() == 0) {
			showToast("姓名不能为空");
		} else if (mIdEt.getText().toString().trim().length() == 0) {
			showToast("身份证号不能为空");
		}
		else if (mBankName.getText().toString().trim().length() == 0)
		{
			showToast("提现银行不能为空");
		}
		else if (mBankcardEt.getText().toString().trim().length() == 0)
		{
			showToast("银行卡号不能为空");
		}
		else {
			suc = true;
		}
		return suc;
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (isFail(obj))return;
		// 10048 is the save reply and 10047 the load reply sent from getBindInfo.
		if (10048 == reqType) {
			SimpleResp entity = (SimpleResp)obj;		
			if (entity.flag == 0) {
				hideKeyboard(mNameEt);
				showToast("绑定成功");
				setResult(RESULT_OK);
				finish();
				RopUtils.showOutAnim(this);
			} else {
				showToast(entity.msg);
			}
		} else if (10047 == reqType) {
			SimpleBindInfo entity = (SimpleBindInfo)obj;
			// mEntity is the reply object itself, so replacing identity and bankAccount below
			// makes it hold the decoded text that MyTextWatcher compares with the form.
			mEntity = entity;
			//解密返回的信息
			String identity = "";
			String bankAccount = "";
			// Both decodes share one try: if the identity decode throws, bankAccount also stays
			// empty, and if only the second throws, identity keeps its decoded value.
			try {
				identity = Des3Util.decode(DES3_KEY,entity.identity);
				bankAccount = Des3Util.decode(DES3_KEY,entity.bankAccount);

			} catch (Exception e) {
				e.printStackTrace();
			}
			mEntity.identity = identity;
			mEntity.bankAccount = bankAccount;
			// Each setText fires MyTextWatcher with mEntity already set, so after the last one the
			// finish button is disabled when the trimmed fields equal the stored values.
			mNameEt.setText(entity.name);
			mIdEt.setText(identity);
			mBankName.setText(entity.bankName);
			mBankcardEt.setText(bankAccount);
			mNameEt.setHint("请输入姓名");
			mIdEt.setHint("请输入身份证号");
			mBankcardEt.setHint("请输入银行卡号");
			// Places the cursor after the loaded name; the check skips a null or empty name.
			if (entity.name != null && entity.name.length() > 0) {
				mNameEt.setSelection(entity.name.length());
			}
		}
	}
	
	/**
	 * 把银行账号转换为密码显示
	 * 	填写银行卡号  :XXXX1234;    显示*** 1234
	 */
	private String bankAccountToPwd(String account) {
		if (account == null || account.length() < 5) {
			return account;
		} else {
			String result = "";
			int size = 0;
			if (account.length() % 4 == 0) {
				size = account.length()/4 -1;
			} else {
				size = account.length()/4;
			}
			for (int i = 0; i < size; i++) {
				result = result +" ****";
			}
			result = result +" " + account.substring(size*4,account.length());
			return result;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 输入框获得焦点时上报统计事件
	 */
	private class MyFocusChangeListener implements View.OnFocusChangeListener {
		private int type = TYPE_NAME;
		
		public MyFocusChangeListener(int type) {
			this.type = type;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus reports an event; losing focus does nothing.
			if (hasFocus) {
				switch (type) {
				case TYPE_NAME:
					onEvent(StatisticKey.EVENT_COACH_BONUS_NAME_FOCUS);
					break;
				case TYPE_ID:
					onEvent(StatisticKey.EVENT_COACH_BONUS_ID_FOCUS);
					break;
				case TYPE_BANKCARD:
					onEvent(StatisticKey.EVENT_COACH_BONUS_ACCOUNT_FOCUS);
					break;
				default:
					break;
				}
			}
		}

	}

	public class MyTextWatcher implements TextWatcher{
		/**
		 * String.equals returns false for a null stored value, so a field missing from the reply
		 * keeps the button enabled.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// 与已绑定信息一致时禁用完成按钮
			if (mEntity != null &&
					mNameEt.getText().toString().trim().equals(mEntity.name)&&
					mIdEt.getText().toString().trim().equals(mEntity.identity)&&
					mBankName.getText().toString().trim().equals(mEntity.bankName)&&
					mBankcardEt.getText().toString().trim().equals(mEntity.bankAccount))
			{
				mFinishBtn.setEnabled(false);
				mFinishBtn.setTextColor(getResources().getColor(R.color.unenabled_txt));
			}
			else {
				mFinishBtn.setEnabled(true);
				mFinishBtn.setTextColor(getResources().getColor(android.R.color.white));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * These final fields are initialised with literals, which makes them constant expressions that
	 * the switch in MyFocusChangeListener can use as case labels.
	 */
	private final int TYPE_NAME = 1;
	private final int TYPE_ID = 2;
	private final int TYPE_BANKCARD = 3;

	/**
	 * Holds the seventeen bank names; the dialog callback's index picks the one shown in
	 * mBankName.
	 */
	private String[] tags = {"工商银行", "招商银行", "建设银行", "农业银行", "交通银行", "中国银行",
			"中国民生银行", "中国光大银行", "中国邮政储蓄银行", "广发银行", "平安银行", "华夏银行", "兴业银行", "浦发银行"
	, "中信银行","北京银行","上海银行"};
}
