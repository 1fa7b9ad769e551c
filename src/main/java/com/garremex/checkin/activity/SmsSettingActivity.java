/*
 * Shows ten reminder switches and stores which ones are on as a comma-separated list of switch
 * numbers, such as "2,5,10". loadSwitches checks the switches named in the locally saved list. The
 * save button sends the current list to the server under tag 10142, and only when the reply's flag
 * is 0 is the same list written to local storage and the screen closed.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ToggleButton;

import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.SimpleResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信提醒开关
 *
 */
public class SmsSettingActivity extends XBaseActivity {
	private ToggleButton cbSwitch2;
	private ToggleButton cbSwitch3;
	private ToggleButton cbSwitch4;
	private ToggleButton cbSwitch5;
	private ToggleButton cbSwitch7;
	private ToggleButton cbSwitch8;
	private ToggleButton cbSwitch9;
	private ToggleButton cbSwitch10;
	private ToggleButton cbSwitch11;
	private ToggleButton cbSwitch12;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_setting);
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setOnClickListener(R.id.header_back_image);
		setOnClickListener(R.id.header_right_btn);

		cbSwitch2 = (ToggleButton) findViewById(R.id.cb_sw_2);
		cbSwitch3 = (ToggleButton) findViewById(R.id.cb_sw_3);
		cbSwitch4 = (ToggleButton) findViewById(R.id.cb_sw_4);
		cbSwitch5 = (ToggleButton) findViewById(R.id.cb_sw_5);
		cbSwitch7 = (ToggleButton) findViewById(R.id.cb_sw_7);
		cbSwitch8 = (ToggleButton) findViewById(R.id.cb_sw_8);
		cbSwitch9 = (ToggleButton) findViewById(R.id.cb_sw_9);
		cbSwitch10 = (ToggleButton) findViewById(R.id.cb_sw_10);
		cbSwitch11 = (ToggleButton) findViewById(R.id.cb_sw_11);
		cbSwitch12 = (ToggleButton) findViewById(R.id.cb_sw_12);
		
		loadSwitches();
	}
	
	/**
	 * An empty saved string leaves every switch at its layout default. Each entry is compared as a
	 * whole string, so "1" never matches "10" or "11"; the numbers 1 and 6 have no switch.
	 */
	private void loadSwitches(){
		if(!SharedPreferencesMgr.getString("checkSmsSwitch", "").equals("")){
			String[] sw = SharedPreferencesMgr.getString("checkSmsSwitch", "").split(",");
			List<String> list = new ArrayList<String>(sw.length);
			for(int i = 0 ; i < sw.length ; i++){
				list.add(sw[i]);
			}
			if(list.contains("2")){
				cbSwitch2.setChecked(true);
			}
			if(list.contains("3")){
				cbSwitch3.setChecked(true);
			}
			if(list.contains("4")){
				cbSwitch4.setChecked(true);
			}
			if(list.contains("5")){
				cbSwitch5.setChecked(true);
			}
			if(list.contains("7")){
				cbSwitch7.setChecked(true);
			}
			if(list.contains("8")){
				cbSwitch8.setChecked(true);
			}
			if(list.contains("9")){
				cbSwitch9.setChecked(true);
			}
			if(list.contains("10")){
				cbSwitch10.setChecked(true);
			}
			if(list.contains("11")){
				cbSwitch11.setChecked(true);
			}
			if(list.contains("12")){
				cbSwitch12.setChecked(true);
			}
		}
	}
	
	/**
	 * Builds the list in switch order with a comma after every checked entry except 12, then drops
	 * one trailing comma. For example, 3 and 9 checked give "3,9," which is trimmed to "3,9". With
	 * nothing checked it returns an empty string.
	 */
	private String collectSwitchValue(){
		String result = "" + 
				(cbSwitch2.isChecked()?"2,":"") +
				(cbSwitch3.isChecked()?"3,":"") +
				(cbSwitch4.isChecked()?"4,":"") +
				(cbSwitch5.isChecked()?"5,":"") +
				(cbSwitch7.isChecked()?"7,":"") +
				(cbSwitch8.isChecked()?"8,":"") +
				(cbSwitch9.isChecked()?"9,":"") +
				(cbSwitch10.isChecked()?"10,":"") +
				(cbSwitch11.isChecked()?"11,":"") +
				(cbSwitch12.isChecked()?"12":"");
		
		if(!result.equals("")){
			if(result.charAt(result.length()-1) == ',')
				result = result.substring(0, result.length()-1);
			ILog.d("result---->" + result);
		}
		
		return result;
	}
	
	private void saveSmsSwitch(){
		initParam();
		
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("sessionId", mApp.getSession());
		mParams.put("v", "2.1.4");
		mParams.put("checkSmsSwitch", collectSwitchValue());
		
		sendRequest(10142, mParams, false);
	}

	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		switch (viewId) {
		case R.id.header_back_image:
			finish();
			RopUtils.showOutAnim(this);
			break;
		case R.id.header_right_btn: //保存
			saveSmsSwitch();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onSuccess(Object result, int tag) {
		super.onSuccess(result, tag);
		if (isFail(result))
			return;
		
		switch (tag) {
		case 10142: //提交短信提醒开关结果
			SimpleResp saveSwResp = (SimpleResp)result;
			// The list is written locally only after the server accepts it with flag 0, so
			// loadSwitches shows what the server last accepted.
			if(saveSwResp.flag == 0){
				SharedPreferencesMgr.setString("checkSmsSwitch", collectSwitchValue());
				showToast("保存成功");
				RopUtils.showOutAnim(this);
				finish();
			}else{
				// On a non-zero flag the server's message is shown and the screen stays open for
				// another save.
				showToast(saveSwResp.msg);
			}
			break;

		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the exit animation and still passes the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
