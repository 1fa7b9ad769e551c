/*
 * Shows the wallet balance, with buttons for trade history and cash withdrawal. The balance
 * request (type 101) is sent when the view is created and again in every onResume. Its response
 * stores the minimum withdrawal amount and the status used by the withdraw button, sets the
 * balance text and reveals the sum view. The withdraw button does nothing until a response has set
 * minWithdraw.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.CashActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.TradeHistoryActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.money.MoneyCount;

public class WalletFragment extends ZQBaseFragment {

	HomeActivity mAct;
	int blue, status;
	/**
	 * Null until the first successful wallet response; the withdraw button checks it before
	 * opening CashActivity.
	 */
	private String minWithdraw;
	View img1, img2, img3, redPoint,sum;
	TextView txtSum;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (HomeActivity) activity;
	}

	@Override
	public void onResume() {
		// Refreshes the balance each time the fragment resumes, for example after returning from
		// CashActivity.
		reqWallet();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_wallet, null);
		initView(v);
		reqWallet();
		return v;
	}

	private void initView(View v) {
		// img1 grows from 20% to full size around its center over 1000 ms.
		Animation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		// img2 and img3 grow from 30% and start 400 ms later for 600 ms, so all three finish
		// together at 1000 ms.
		Animation scaleAnimation1 = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation1.setDuration(600);
		scaleAnimation1.setStartOffset(400);
		img1 = v.findViewById(R.id.img_1);
		img2 = v.findViewById(R.id.img_2);
		img3 = v.findViewById(R.id.img_3);
		txtSum = (TextView) v.findViewById(R.id.txt_sum);
		Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/impact.ttf");
		txtSum.setTypeface(fontFace);
		sum = v.findViewById(R.id.view_sum);

		img1.startAnimation(scaleAnimation);
		img2.startAnimation(scaleAnimation1);
		img3.startAnimation(scaleAnimation1);
		setOnClickListener(v, R.id.btn_trade);
		setOnClickListener(v, R.id.btn_draw);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_trade: {
			onEvent(StatisticKey.EVENT_COACH_BONUS_HISTORY);
			Intent trade = new Intent(mAct, TradeHistoryActivity.class);
			startActivity(trade);
			RopUtils.showInAnim(mAct);
			break;
		}
		case R.id.btn_draw: {
			// Ignored until wallet data has arrived, so CashActivity always receives a minimum
			// amount.
			if (minWithdraw != null) {
				Intent i = new Intent(mAct, CashActivity.class);
				i.putExtra("min_with_draw", minWithdraw);
				i.putExtra("status",status);
				startActivity(i);
				RopUtils.showInAnim(mAct);
			}
			break;
		}
		}
	}

	private void reqWallet() {
		initParam();
		mParams.put("v", "4.0");
		mAct.sendRequest(new PanResponseHandler(this, 101), mParams, false);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		if (isFail(obj))
			return;
		switch (reqType) {
		case 101:
			MoneyCount entity = (MoneyCount) obj;
			minWithdraw = entity.minWithdraw;
			status = entity.status;
			// The sum view is revealed only once a balance has been received.
			txtSum.setText(entity.balance);
			sum.setVisibility(View.VISIBLE);
			break;
		}
	}

}
