/*
 * Shows the outcome of a withdrawal request from the "flag" extra: 0, which is also the value when
 * the extra is absent, shows the success image and texts, and any other value shows the failure
 * ones. The finish button and the back key both close the screen with the exit animation.
 */
package com.garremex.checkin.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;

public class CashResultActivity extends XBaseActivity {
	private ImageView mCashResult;
	private TextView mCashTv1,mCashTv2;
	private int mFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cash_result);
		initView();
	}

	private void initView() {
		setOnClickListener(R.id.btn_finish);
		
		// CashActivity sets this from the withdrawal reply, but it omits the extra when the
		// request itself fails, so that case reads 0.
		mFlag = getIntent().getIntExtra("flag", 0);
		mCashTv1 =(TextView) findViewById(R.id.cash_tv1);
		mCashTv2 =(TextView) findViewById(R.id.cash_tv2);
		
		mCashResult = (ImageView) findViewById(R.id.cash_result);
		if (mFlag == 0) {
			mCashResult.setImageResource(R.drawable.apply_cash_success);
			mCashTv1.setText(getResources().getString(R.string.cash_success_str1));
			mCashTv2.setText(getResources().getString(R.string.cash_success_str2));
		} else {
			mCashResult.setImageResource(R.drawable.apply_cash_failure);
			mCashTv1.setText(getResources().getString(R.string.cash_failure_str1));
			mCashTv2.setText(getResources().getString(R.string.cash_failure_str2));
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_finish:
			finish();
			RopUtils.showOutAnim(this);
			break;
		default:
			break;
		}
	}

    /**
     * Finishes with the exit animation before the superclass handles the back key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
