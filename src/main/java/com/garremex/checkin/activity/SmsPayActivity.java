package com.garremex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.util.Logger;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonUtils;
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
	
	private int productCode = 1004;
	private int payType = 0 ;        //0-支付宝；1-微信；2-支付宝网页
	
	private ImageView ivPayType1;
	private ImageView ivPayType2;
	private ImageView ivPayType3;
	
	private TextView tvSmsCount;
	
	private final int alipayWebRequestCode = 100;
	
	private final int payTypeWeChat = 1;
	private final int payTypeAliPayWeb = 2;
	String orderNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903120);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvSmsCount.setText(UserSession.getSmsCount());
	}
	
	private void initViews() {
		registerClick(R.id.header_back_image);
		registerClick(2131558470);
		registerClick(2131558472);
		
		registerClick(R.id.iv_sms_1);
		registerClick(R.id.iv_sms_2);
		registerClick(R.id.iv_sms_3);
		registerClick(2131558840);
		registerClick(2131558843);
		registerClick(2131558846);
		
		ivPlan1 = (ImageView) findViewById(R.id.iv_sms_1);
		ivPlan2 = (ImageView) findViewById(R.id.iv_sms_2);
		ivPlan3 = (ImageView) findViewById(R.id.iv_sms_3);
		
		ivPayType1 = (ImageView) findViewById(2131558842);
		ivPayType2 = (ImageView) findViewById(2131558845);
		ivPayType3 = (ImageView) findViewById(2131558848);
		
		tvSmsCount = (TextView) findViewById(R.id.tv_smsCount);
		
		ivPlan1.getLayoutParams().height = (CommonUtils.getScreenWidth(this) - CommonUtils.dip2px(this, 32))/3; 
		ivPlan2.getLayoutParams().height = (CommonUtils.getScreenWidth(this) - CommonUtils.dip2px(this, 32))/3;
		ivPlan3.getLayoutParams().height = (CommonUtils.getScreenWidth(this) - CommonUtils.dip2px(this, 32))/3;
		
		if(CommonUtils.isNetworkAvailable(this))
			requestSmsCount();
	}
	
	@Override
	public void onViewClick(int viewId) {
		super.onViewClick(viewId);
		
		switch (viewId) {
		case R.id.header_back_image:  //返回
			finish();
			CommonUtils.playExitAnim(this); 
			break;
			
		case 2131558470: //查看详情
			startActivity(new Intent(this, SmsComboListActivity.class));
			CommonUtils.playEnterAnim(this); 
			break;
			
		case 2131558472: //立即支付
			if(checkSelection()){
				showToast("订单生成中...");
				switch (payType) {
				case 0:
					requestAliPayOrder();
					break;
				case 1:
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
			
		case R.id.iv_sms_1:
			productCode = 1004;
			ivPlan1.setImageResource(2130838166);
			ivPlan2.setImageResource(2130837656);
			ivPlan3.setImageResource(2130837654);
			break;
			
		case R.id.iv_sms_2:
			productCode = 1005;
			ivPlan1.setImageResource(2130837655);
			ivPlan2.setImageResource(2130838168);
			ivPlan3.setImageResource(2130837654);
			break;
			
		case R.id.iv_sms_3:
			productCode = 1006;
			ivPlan1.setImageResource(2130837655);
			ivPlan2.setImageResource(2130837656);
			ivPlan3.setImageResource(2130838164);
			break;
			
		case 2131558840: //支付宝支付
			payType = 0;
			ivPayType1.setImageResource(2130838075);
			ivPayType2.setImageResource(2130838076);
			ivPayType3.setImageResource(2130838076);
			break;
			
		case 2131558843: //微信支付
			payType = 1;
			ivPayType1.setImageResource(2130838076);
			ivPayType2.setImageResource(2130838075);
			ivPayType3.setImageResource(2130838076);
			break;
			
		case 2131558846: //支付宝网页支付
			payType = 2;
			ivPayType1.setImageResource(2130838076);
			ivPayType2.setImageResource(2130838076);
			ivPayType3.setImageResource(2130838075);
			break;
			
		default:
			break;
		}
	}
	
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
	
	private void requestWeChatPay(){
		initParams();
		
		params.put("v", "2.1.5");
		params.put("productCode", productCode);
		
		sendRequest(10159, params, false);
		
	}
	
	private void requestAliPayOrder(){
		initParams();
		
		params.put("v", "2.1.5");
		params.put("coachId", UserSession.getCoachId());
		params.put("sessionId", UserSession.getSessionId());
		params.put("productCode", productCode);
		params.put("lastOpenTime", ""); 
		
		sendRequest(10158, params, false);
	}
	
	private void requestAliPayWebOrder(){
		initParams();
		
		params.put("v", "2.1.5");
		params.put("coachId", UserSession.getCoachId());
		params.put("sessionId", UserSession.getSessionId());
		params.put("productCode", productCode);
		
		sendRequest(10160, params, false);
	}
	
	private void requestSmsCount(){
		initParams();
		
		params.put("v", "2.1.5");
		params.put("coachId", UserSession.getCoachId());
		params.put("sessionId", UserSession.getSessionId());
		
		sendRequest(10161, params, false);
	}
	
	@Override
	public void onRequestError(Throwable error, int tag) {
		super.onRequestError(error, tag);

	}
	
	@Override
	public void onRequestSuccess(Object result, int tag) {
		super.onRequestSuccess(result, tag);
		if (hasError(result))
			return;

		switch (tag) {
		case 10158:  //请求支付宝订单结果
			AliPayParamEntity alipayResp = (AliPayParamEntity) result;
			orderNo = alipayResp.orderNo;
			final String payInfo = alipayResp.url;
			Logger.log("payInfo--->" + payInfo);
			AliPayRunnable payRunnable = new AliPayRunnable(this, payInfo);

			Thread payThread = new Thread(payRunnable);
			payThread.start();
			break;
			
		case 10159: //请求微信支付
			WeChatPayInfo wxParam = (WeChatPayInfo) result;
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
			tvSmsCount.setText(""+smsCountResp.smsNum);
			UserSession.setSmsCount(""+smsCountResp.smsNum);
			break;
			
		default:
			break;
		}
		
		}
		
	Handler messageHandler = new SmsPayHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case alipayWebRequestCode:
				if (CommonUtils.isNetworkAvailable(this))
					requestSmsCount();
				break;
			
			default:
				break;
			}
		}
	}

}
