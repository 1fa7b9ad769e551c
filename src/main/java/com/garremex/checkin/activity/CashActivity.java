/*
 * Lets a coach see their withdrawable balance, frozen amount and masked bank card, and request a
 * cash withdrawal. On start it reads the bind status and minimum amount from the intent and sends
 * request 10049 for account info; onSuccess fills the views from the reply. Submit is enabled only
 * when the entered amount reaches the minimum and a card is bound (mStatus not 0). Submitting
 * sends request 10050, and its reply opens CashResultActivity. Binding a card returns through
 * onActivityResult, which marks the card bound and reloads the info.
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridatra.common.DeviceInfo;
import com.garremex.checkin.R;
import com.garremex.checkin.common.Des3Util;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.money.SimpleWithdrawResp;
import com.garremex.checkin.model.team.SimpleResp;

public class CashActivity extends XBaseActivity {
	private TextView mBalanceTv;
	private TextView mLockTv;
	private TextView mNameTv;
	private TextView mBankTv;
	private TextView mBankcardTv;
	private TextView mBindCard;

	private EditText mCashEt;
	private Button mSubmit;

	/**
	 * Bind status from the "status" extra; 0 keeps submit disabled, 1 hides the bind prompt, and
	 * it becomes 1 after a successful bind.
	 */
	private int mStatus;
	private ProgressDialog mDialog;
	/**
	 * Minimum withdrawal as text; it is parsed with Integer.parseInt on each check, and it falls
	 * back to "5" when the extra is missing or empty.
	 */
	private String minWithdraw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cash);
		initView();
	}

	private void initView() {
		mStatus = getIntent().getIntExtra("status", 0);
		minWithdraw=getIntent().getStringExtra("min_with_draw");
		if(minWithdraw==null||minWithdraw.equals("")){
			minWithdraw="5";
		}
		setOnClickListener(R.id.btn_back);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_submit);
		setOnClickListener(R.id.bind_card_layout);

		mBalanceTv = (TextView) findViewById(R.id.balance_tv);
		mLockTv = (TextView) findViewById(R.id.lock_tv);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mBankTv = (TextView) findViewById(R.id.bank_tv);
		mBindCard = (TextView) findViewById(R.id.bind_card);
		mBankcardTv = (TextView) findViewById(R.id.bankcard_tv);
		mSubmit = (Button) findViewById(R.id.btn_submit);

		mCashEt = (EditText) findViewById(R.id.cash_et);
		mCashEt.setHint("最低"+minWithdraw+"元");

		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/impact.ttf");
		mBankcardTv.setTypeface(fontFace);
		
		mCashEt.addTextChangedListener(mTextWatcher);

		// Only status 1 hides the bind prompt; any other value, including the default 0, shows it.
		if (mStatus == 1) {
			mBindCard.setVisibility(View.GONE);
		} else {
			mBindCard.setVisibility(View.VISIBLE);
		}

		getWithdrawMoneyInfo();
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:		
			hideKeyboard(mCashEt);
			finish();			
			RopUtils.showOutAnim(this);
			break;
		case R.id.bind_card_layout:
			onEvent(StatisticKey.EVENT_COACH_BONUS_CASHACCOUNT);
			Intent intent = new Intent(this, BindCashActivity.class);
			// Request code 10 is the one onActivityResult checks to detect a completed bind.
			this.startActivityForResult(intent, 10);
			RopUtils.showInAnim(this);
			break;
		case R.id.btn_submit:
			onEvent(StatisticKey.EVENT_COACH_BONUS_CASHREQUEST);
			if ("".equals(mCashEt.getText().toString())) {
				showToast("请输入提现金额");
			} else {
				// Compares the whole-number input against the balance text that request 10049
				// filled in, so the check depends on that reply having arrived.
				if (Integer.parseInt(mCashEt.getText().toString()) <= Double
						.parseDouble(mBalanceTv.getText().toString())) {
					// 申请提现的功能
					withdrawMoney();
				} else {
					showToast("余额不足");
				}
			}
			break;
		default:
			break;
		}
	}
	private int editStart;
	private int editEnd;
	private CharSequence temp;
	
	/**
	 * Keeps the submit button in step with each edit, using the same rule that onActivityResult
	 * applies after a bind.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = mCashEt.getSelectionStart();
			editEnd = mCashEt.getSelectionEnd();

			// For example, with minimum "5" and a bound card, input "5" enables submit while "4"
			// or an empty field disables it; with mStatus 0 submit stays disabled for any amount.
			if (s.toString().length() != 0
					&& Integer.parseInt(s.toString()) >= Integer
							.parseInt(minWithdraw)&&mStatus!=0) {
				mSubmit.setBackgroundResource(R.drawable.btn_blue_selector);
				mSubmit.setEnabled(true);
			} else {
				mSubmit.setBackgroundResource(R.drawable.btn_unabled_gray_selector);
				mSubmit.setEnabled(false);
			}
		}

	};

	private void getWithdrawMoneyInfo() {
		initParam();
		mParams.put("v", "4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		sendRequest(10049, mParams, false);
	}

	private void withdrawMoney() {
		if (DeviceInfo.isNetWorkEnable(this)) {
			// Not cancelable by outside touches, but the back key can dismiss it; onSuccess
			// cancels it when the reply arrives.
			mDialog = ProgressDialog.show(this, "提现申请中...", "请稍候...", true, false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(true);
			initParam();
			mParams.put("v", "1.2.1");
			mParams.put("coachId", mApp.getCoachId());
			mParams.put("sessionId", mApp.getSession());
			mParams.put("money", mCashEt.getText().toString());
			sendRequest(10050, mParams, false);
		} else {
			showToast("没有网络，请稍后再试。");
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// When the info request fails the screen closes, because there is no balance to show. A
		// failed withdrawal instead opens the result screen with no "flag" extra.
		if (isFail(obj)) {
			if (10049 == reqType) {
				finish();
				RopUtils.showOutAnim(this);
				return;
			}
			if (mDialog != null) {
				mDialog.cancel();
			}
			Intent intent = new Intent(this, CashResultActivity.class);
			startActivity(intent);
			finish();
			RopUtils.showOutAnim(this);
		} else if (10049 == reqType) {
			SimpleWithdrawResp entity = (SimpleWithdrawResp) obj;
			mBalanceTv.setText(entity.amount + "");
			mLockTv.setText(entity.freezen + "");
			if (entity.name == null) {
				mNameTv.setText("");
			} else {
				mNameTv.setText(entity.name + "");
			}
			mBankTv.setText(entity.bankName + "");
			// Stays empty if decoding throws, so the masking below receives an empty string and
			// returns it unchanged.
			String bankAccount="";
			try {
				bankAccount=Des3Util.decode("DES3_KEY_PLACEHOLDER",entity.bankAccount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBankcardTv.setText(bankAccountToPwd(bankAccount));
			
		} else if (10050 == reqType) {
			SimpleResp entity = (SimpleResp) obj;
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.cancel();
			}
			Intent intent = new Intent(this, CashResultActivity.class);
			intent.putExtra("flag", entity.flag);
			startActivity(intent);
			finish();
			RopUtils.showInAnim(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mSubmit.requestFocus();
		// Only a confirmed bind from request 10 counts. The button is re-checked here because the
		// text watcher runs only when the text is edited, not when mStatus changes.
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			mStatus = 1;
			getWithdrawMoneyInfo();
			if (!mCashEt.getText().toString().equals("")
					&& Integer.parseInt(mCashEt.getText().toString()) >= Integer
							.parseInt(minWithdraw)) {
				mSubmit.setBackgroundResource(R.drawable.btn_blue_selector);
				mSubmit.setEnabled(true);
			} else {
				mSubmit.setBackgroundResource(R.drawable.btn_unabled_gray_selector);
				mSubmit.setEnabled(false);
			}
		}
	}
    /**
     * Replaces every full group of four digits except the last group with "****" and leaves the
     * tail visible. For 16 digits, x=3, so the result is " **** **** **** " plus the last 4
     * digits. For 10 digits, x=2, so it is " **** **** " plus the last 2. Null or inputs shorter
     * than 5 are returned as they are.
     */
    private String bankAccountToPwd(String str){
		if(str ==null||str.length()<5){
    		return str;
    	}
    	String pwd="";
    	int x=0;
    	if(str.length()%4==0){
    		x=str.length()/4-1;
    	}else{
    		x=str.length()/4;
    	}
        
        for(int i=0;i<x;i++){
        	pwd=pwd+" "+"****";
        }
        return pwd+" "+str.substring(x*4, str.length());
    }
    
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Closes with the exit animation, and the key is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
