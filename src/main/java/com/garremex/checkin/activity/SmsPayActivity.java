/*
 * Lets the user pick one of three SMS plans and one of three payment routes, then asks the server
 * for an order and passes it to the matching payment path. Clicks only change productCode and
 * payType. The pay button sends request 10158, 10159 or 10160, and onSuccess dispatches on that
 * tag. The Alipay app order is paid on a worker thread whose result string reaches SmsPayHandler;
 * the WeChat order goes to WeChatPayUtils; the web order opens AlipayWebUrlActivity for a result.
 * The remaining SMS count (tag 10161) is requested at start, after an Alipay 9000 result and after
 * the web page returns RESULT_OK, and is cached in mApp so onResume can show it.
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.WeChatPayUtils;
import com.garremex.checkin.model.business.AliPayParamEntity;
import com.garremex.checkin.model.money.WeChatPayInfo;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.wxapi.WXPayEntryActivity;

/**
 * 短信套餐支付
 * 
 */
public class SmsPayActivity extends XBaseActivity {

	private ImageView ivPlan1;
	private ImageView ivPlan2;
	private ImageView ivPlan3;
	
	/**
	 * Starts at the first plan's code, so paying works without tapping a plan. Each plan image
	 * sets it to 1004, 1005 or 1006, and checkSelection treats -1 as no plan chosen.
	 */
	private int productCode = 1004;
	/**
	 * Starts at 0, so Alipay is preselected, which matches the default checked icon handling in
	 * treatClickEvent.
	 */
	private int payType = 0 ;        //0-支付宝；1-微信；2-支付宝网页
	
	private ImageView ivPayType1;
	private ImageView ivPayType2;
	private ImageView ivPayType3;
	
	private TextView tvSmsCount;
	
	/**
	 * onActivityResult refreshes the SMS count only when this request code comes back with
	 * RESULT_OK.
	 */
	private final int alipayWebRequestCode = 100;
	
	private final int payTypeWeChat = 1;
	private final int payTypeAliPayWeb = 2;
	/**
	 * Order number of the last Alipay app order, taken from the 10158 response.
	 */
	String orderNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_pay);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the count cached in mApp, so returning to this screen displays the value last
		// stored by a 10161 response without a new request.
		tvSmsCount.setText(mApp.getSmsCount());
	}
	
	private void initViews() {
		setOnClickListener(R.id.header_back_image);
		setOnClickListener(R.id.header_right_btn);
		setOnClickListener(R.id.btn_pay_now);
		
		setOnClickListener(R.id.iv_sms_1);
		setOnClickListener(R.id.iv_sms_2);
		setOnClickListener(R.id.iv_sms_3);
		setOnClickListener(R.id.layout_pay_alipay);
		setOnClickListener(R.id.layout_pay_wechat);
		setOnClickListener(R.id.layout_pay_alipay_web);
		
		ivPlan1 = (ImageView) findViewById(R.id.iv_sms_1);
		ivPlan2 = (ImageView) findViewById(R.id.iv_sms_2);
		ivPlan3 = (ImageView) findViewById(R.id.iv_sms_3);
		
		ivPayType1 = (ImageView) findViewById(R.id.iv_pay_alipay);
		ivPayType2 = (ImageView) findViewById(R.id.iv_pay_wechat);
		ivPayType3 = (ImageView) findViewById(R.id.iv_pay_alipay_web);
		
		tvSmsCount = (TextView) findViewById(R.id.tv_smsCount);
		
		// Each plan image is a third of the screen width after subtracting 32dp. For example, if
		// 32dp comes to 96px on a 1080px-wide screen, the height is (1080 - 96) / 3 = 328px.
		ivPlan1.getLayoutParams().height = (RopUtils.getWidth(this) - RopUtils.convertDipOrPx(this, 32))/3; 
		ivPlan2.getLayoutParams().height = (RopUtils.getWidth(this) - RopUtils.convertDipOrPx(this, 32))/3;
		ivPlan3.getLayoutParams().height = (RopUtils.getWidth(this) - RopUtils.convertDipOrPx(this, 32))/3;
		
		// Without network no request is made, and onResume shows whatever count is cached in mApp.
		if(RopUtils.isNetEnabled(this))
			requestSmsCount();
	}
	
	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		
		switch (viewId) {
		case R.id.header_back_image:  //返回
			finish();
			RopUtils.showOutAnim(this); 
			break;
			
		case R.id.header_right_btn: //查看详情
			startActivity(new Intent(this, SmsComboListActivity.class));
			RopUtils.showInAnim(this); 
			break;
			
		case R.id.btn_pay_now: //立即支付
			if(checkSelection()){
				showToast("订单生成中...");
				// payType chooses the server request; its order result arrives later in onSuccess
				// under the same tag.
				switch (payType) {
				case 0:
					requestAliPayOrder();
					break;
				case 1:
					// Proceeds only when the installed WeChat reports at least this API level;
					// otherwise the user is asked to check that WeChat is installed.
					if(WxApiFactory.getApi().getWXAppSupportAPI() >= 570425345)
						requestWeChatPay();
					else
						showToast("请确认您是否安装微信");
					break;
				case 2:
					requestAliPayWebOrder();
					break;
				default:
					break;
				}
			}
			break;
			
		// Each plan tap stores its product code and swaps all three images, so only the tapped
		// plan shows as selected.
		case R.id.iv_sms_1:
			productCode = 1004;
			ivPlan1.setImageResource(R.drawable.sms_plan1_selected);
			ivPlan2.setImageResource(R.drawable.sms_plan2_normal);
			ivPlan3.setImageResource(R.drawable.sms_plan3_normal);
			break;
			
		case R.id.iv_sms_2:
			productCode = 1005;
			ivPlan1.setImageResource(R.drawable.sms_plan1_normal);
			ivPlan2.setImageResource(R.drawable.sms_plan2_selected);
			ivPlan3.setImageResource(R.drawable.sms_plan3_normal);
			break;
			
		case R.id.iv_sms_3:
			productCode = 1006;
			ivPlan1.setImageResource(R.drawable.sms_plan1_normal);
			ivPlan2.setImageResource(R.drawable.sms_plan2_normal);
			ivPlan3.setImageResource(R.drawable.sms_plan3_selected);
			break;
			
		// Each pay-type row sets payType and updates all three check icons, so exactly one route
		// shows as checked.
		case R.id.layout_pay_alipay: //支付宝支付
			payType = 0;
			ivPayType1.setImageResource(R.drawable.pay_type_checked);
			ivPayType2.setImageResource(R.drawable.pay_type_unchecked);
			ivPayType3.setImageResource(R.drawable.pay_type_unchecked);
			break;
			
		case R.id.layout_pay_wechat: //微信支付
			payType = 1;
			ivPayType1.setImageResource(R.drawable.pay_type_unchecked);
			ivPayType2.setImageResource(R.drawable.pay_type_checked);
			ivPayType3.setImageResource(R.drawable.pay_type_unchecked);
			break;
			
		case R.id.layout_pay_alipay_web: //支付宝网页支付
			payType = 2;
			ivPayType1.setImageResource(R.drawable.pay_type_unchecked);
			ivPayType2.setImageResource(R.drawable.pay_type_unchecked);
			ivPayType3.setImageResource(R.drawable.pay_type_checked);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when both a plan and a pay type are set. On -1 it shows a toast naming
	 * what is missing and returns false.
	 */
	private boolean checkSelection(){
		if(productCode == -1){
			showToast("请选择短信套餐");
		}else if(payType == -1){
			showToast("请选择支付方式");
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * Sends only the version and product code under tag 10159; the reply is a WeChatPayInfo
	 * handled in onSuccess.
	 */
	private void requestWeChatPay(){
		initParam();
		
		mParams.put("v", "2.1.5");
		mParams.put("productCode", productCode);
		
		sendRequest(10159, mParams, false);
		
	}
	
	/**
	 * Tag 10158 replies with an AliPayParamEntity whose url field is passed as payInfo to PayTask.
	 */
	private void requestAliPayOrder(){
		initParam();
		
		mParams.put("v", "2.1.5");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("productCode", productCode);
		mParams.put("lastOpenTime", ""); 
		
		sendRequest(10158, mParams, false);
	}
	
	private void requestAliPayWebOrder(){
		initParam();
		
		mParams.put("v", "2.1.5");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("productCode", productCode);
		
		sendRequest(10160, mParams, false);
	}
	
	/**
	 * Tag 10161 replies with a SimpleResp whose smsNum is shown and cached.
	 */
	private void requestSmsCount(){
		initParam();
		
		mParams.put("v", "2.1.5");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		
		sendRequest(10161, mParams, false);
	}
	
	@Override
	public void onFailure(Throwable error, int tag) {
		super.onFailure(error, tag);

	}
	
	@Override
	public void onSuccess(Object result, int tag) {
		super.onSuccess(result, tag);
		// Failed results stop here, so the casts below run only on responses that isFail accepts.
		if (isFail(result))
			return;

		switch (tag) {
		case 10158:  //请求支付宝订单结果
			AliPayParamEntity alipayResp = (AliPayParamEntity) result;
			orderNo = alipayResp.orderNo;
			final String payInfo = alipayResp.url;
			ILog.d("payInfo--->" + payInfo);
			// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its
			// result returns to the main thread through messageHandler.
			AliPayRunnable payRunnable = new AliPayRunnable(this, payInfo);

			Thread payThread = new Thread(payRunnable);
			payThread.start();
			break;
			
		case 10159: //请求微信支付
			WeChatPayInfo wxParam = (WeChatPayInfo) result;
			// The order number is stored in WXPayEntryActivity before the pay request is sent.
			WXPayEntryActivity.setOutTradeNo(wxParam.orderNo);
			WeChatPayUtils.sendPayReq(WxApiFactory.getApi(), wxParam.appid, wxParam.partnerid, wxParam.prepayid, wxParam.noncestr, wxParam.timestamp,
					wxParam.packagee, wxParam.sign,"星辰学堂短信加油包");
			break;
			
		case 10160:  //请求支付宝网页订单结果
			AliPayParamEntity alipayWebResp = (AliPayParamEntity) result;
			Intent alipayWebIntent = new Intent(this, AlipayWebUrlActivity.class);
			alipayWebIntent.putExtra("url", alipayWebResp.url);
			startActivityForResult(alipayWebIntent, alipayWebRequestCode);
			break;
		
		case 10161: //请求短信条数结果
			SimpleResp smsCountResp = (SimpleResp) result;
			// The count is shown and also cached as a string, so onResume can restore it later.
			tvSmsCount.setText(""+smsCountResp.smsNum);
			mApp.setSmsCount(""+smsCountResp.smsNum);
			break;
			
		default:
			break;
		}
		
		}
		
	/**
	 * Built during construction on the main thread, so its handleMessage runs there and may update
	 * views.
	 */
	Handler messageHandler = new SmsPayHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the web pay page triggers a count refresh; a cancelled page changes
		// nothing.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case alipayWebRequestCode:
				if (RopUtils.isNetEnabled(this))
					requestSmsCount();
				break;
			
			default:
				break;
			}
		}
	}

	/** 在子线程里调起支付宝支付，结果交给 messageHandler */
	static class AliPayRunnable implements Runnable {
		private final SmsPayActivity activity;
		private final String payInfo;

		AliPayRunnable(SmsPayActivity activity, String payInfo) {
			this.activity = activity;
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			// The whole result string is sent as msg.obj with what 0, and handleMessage reads only
			// obj.
			String result = new PayTask(activity).pay(payInfo);
			activity.messageHandler.obtainMessage(0, result).sendToTarget();
		}
	}

	/** 支付宝支付结果：9000成功(刷新短信条数)，8000确认中，其他失败 */
	static class SmsPayHandler extends Handler {
		private final SmsPayActivity activity;

		SmsPayHandler(SmsPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			ILog.d("alipay result-->" + result);
			// Matches by substring. A result containing resultStatus={9000} shows success and
			// refetches the count, {8000} means the result is still being confirmed, and anything
			// else, including null, shows failure.
			if (result != null && result.contains("resultStatus={9000}")) {
				activity.showToast("支付成功");
				if (RopUtils.isNetEnabled(activity))
					activity.requestSmsCount();
			} else if (result != null && result.contains("resultStatus={8000}")) {
				activity.showToast("支付结果确认中");
			} else {
				activity.showToast("支付失败");
			}
		}
	}
}
