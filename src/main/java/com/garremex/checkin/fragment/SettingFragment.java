/*
 * Settings screen for a logged-in coach, where row taps open the about page, password change,
 * feedback and update check, clear the cache, log out or toggle SMS notices. Logout and the SMS
 * toggle are server requests sent through the host activity with tags 10033 and 10034, and
 * onSuccess and onFailure branch on that tag. The switch is drawn from the SMS value stored in the
 * app, not from the tap. After each 10034 reply, or a send the activity refuses, the switch is
 * redrawn from that value. Reading and clearing the cache size are posted to the hander handler,
 * so they run after the current UI work.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pridatra.common.FileUtil;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.net.http.PanResponseHandler;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.LoginActivity;
import com.garremex.checkin.activity.RegistActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.view.SwitchView;

import java.io.IOException;

public class SettingFragment extends ZQBaseFragment{

	private TextView mVersion, mMemory;
	private boolean mLoginFlag;
	HomeActivity mAct;
	boolean isInit;
	private Handler handler = new Handler();
	private ScrollView mScrollView;
	private LinearLayout mSwitchLayout;
	private SwitchView sv;

	final String tag = "示例机构";
	
	/**
	 * Holds the dialog from the latest showDialog call so the cancel button can close it; each
	 * call replaces it.
	 */
	private AlertDialog mDialog;

	
	/**
	 * Message 0 re-reads the cache size from the app's cachePath; getFolderSize and delCache post
	 * Runnables to the same handler instead of messages.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				String size = FileUtil.readCacheSize(mAct,
						mAct.mApp.cachePath);
				mMemory.setText(size);
				break;
			
			default:
				break;
			}
		}
	};
	
	static final int GET_CACHE_SIZE = 1; 
	
	static final int DEL_CACHE = 2; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity; any other host throws ClassCastException here. mAct is
		// used for the app object, requests and animations.
		mAct = (HomeActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_setup, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		setOnClickListener(v, R.id.change_pwd_layout);
		setOnClickListener(v, R.id.about_us_layout);
		setOnClickListener(v, R.id.feedback_layout);
		setOnClickListener(v, R.id.update_layout);
		setOnClickListener(v, R.id.clean_layout);
		setOnClickListener(v, R.id.logout);
		// Registering the switch for clicks sends each tap through treatClickEvent to
		// changeSMSStatus; the server result then decides its final state.
		setOnClickListener(v, R.id.sv);
		sv = (SwitchView) v.findViewById(R.id.sv);
		showSmsSwitch();
		mScrollView = (ScrollView) v.findViewById(R.id.scrollView);
		mVersion = (TextView) v.findViewById(R.id.version);
		mMemory = (TextView) v.findViewById(R.id.memory);
		mVersion.setText(RopUtils.getVersion(mAct));
		// The size label is filled later, when the posted Runnable runs, not during initView.
		getFolderSize();
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.about_us_layout:
			Intent it = new Intent(mAct, AboutUsActivity.class);
			startActivity(it);
			RopUtils.showInAnim(mAct);
			break;
		case R.id.change_pwd_layout:
			onEvent(StatisticKey.EVENT_SETUP_MODIFYPASSWORD_TOUCH);
			Intent intent = new Intent(mAct,RegistActivity.class);
			intent.putExtra("type", "modifyPwd");
			// Opens the registration screen in password-change mode with request code 10.
			startActivityForResult(intent, 10);
			RopUtils.showInAnim(mAct);
			break;
		case R.id.clean_layout:
			onEvent(StatisticKey.EVENT_SETUP_CLEARCACHE_TOUCH);
			showDialog();
			break;
		case R.id.feedback_layout:
			FeedbackAgent agent = new FeedbackAgent(mAct);
			agent.startFeedbackActivity();
			break;
		case R.id.update_layout:
			UmengUpdateAgent.forceUpdate(mAct);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse response) {
					// 1: no newer version, 3: request timed out
					switch (updateStatus) {
					case 1:
						showToast("已经是最新版本了");
						break;
					case 3:
						showToast("网络超时, 请稍候重试");
						break;
					default:
						break;
					}
					
				}
			});
			break;
			case R.id.logout:
				logout();
				break ;
			case R.id.sv:
				changeSMSStatus();
				break ;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new dialog on each tap. The positive button runs delCache, and the negative button
	 * or a touch outside cancels without deleting.
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setMessage("确认要清除缓存吗？");

		builder.setTitle("清除缓存");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delCache();
					}
				}).setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.cancel();
					}
				});
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	
	/**
	 * Sends the push registration id with the coach and session so the server can handle that
	 * device. Nothing local is cleared here; that waits for a flag-0 reply in onSuccess.
	 */
	private void logout() {
		initParam();
		mParams.put("v", "4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("deviceToken",UmengRegistrar.getRegistrationId(mAct));
		mAct.sendRequest(new PanResponseHandler(this, 10033), mParams, false);
	}

	/**
	 * No target value is sent; the stored value is flipped only after a flag-0 reply. If
	 * sendRequest returns false, the switch is redrawn at once so it does not keep showing the
	 * tapped state.
	 */
	private void changeSMSStatus() {
		initParam();
		mParams.put("v", "4.0");
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		if (!mAct.sendRequest(new PanResponseHandler(this, 10034), mParams, false)) {
			showSmsSwitch();
		}
	}

	/** 开关显示应用里的短信通知设置 */
	private void showSmsSwitch() {
		sv.setChecked(mAct.mApp.getmSmsSwitch() != 0);
	}

	/**
	 * Only the SMS request restores the switch on failure; a failed logout gets no handling here.
	 */
	@Override
	public void onFailure(Throwable aError, int reqType) {
		if (10034 == reqType) {
			showSmsSwitch();
		}
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		if (!isFail(obj)) {
			if(10033 == reqType){
				SimpleResp entity = (SimpleResp) obj;
				// Flag 0 means success for both request types. On logout it ends the chat session,
				// resets the stored user and coach, and opens the login screen.
				if(entity.flag == 0){
					EMChatManager.getInstance().logout();
					SharedPreferencesMgr.setBoolean("firstConfirmCheck", false);
					showToast("注销成功");
					DataMgr.saveUser(true, "", "");
					mAct.mApp.setCoach(0, null);
					Intent loginIntent = new Intent(mAct, LoginActivity.class);
					startActivity(loginIntent);
				}else{
					showToast("注销失败");
				}
			}else if(10034 == reqType){
				SimpleResp entity = (SimpleResp) obj;
				if(entity.flag == 0){
					// Toggles between 0 and 1. For example, a stored value of 1 becomes 0, and the
					// showSmsSwitch call below then unchecks the switch.
					mAct.mApp.setmSmsSwitch(mAct.mApp.getmSmsSwitch() == 0 ? 1 : 0);
					showToast("更改成功");
				}else{
					showToast("更改失败");
				}
			}
		}
		// Runs whether or not isFail reported an error, so a rejected change also snaps the switch
		// back to the stored value.
		if (10034 == reqType) {
			showSmsSwitch();
		}
	}
	
	private void getFolderSize() {
		hander.post(new Runnable() {
			@Override
			public void run() {
				String size = FileUtil.readCacheSize(mAct,
						DataMgr.getCahePath());
				mMemory.setText(size);
			}
		});
	}
	
	/**
	 * Deletes the cache folder contents, then re-reads the size so the label shows what is left.
	 * An IOException only prints the stack trace, so there is no toast and the label is not
	 * refreshed.
	 */
	private void delCache() {
		hander.post(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtil.deleteFolderFile(DataMgr.getCahePath(), false);
					String size = FileUtil.readCacheSize(mAct,
							DataMgr.getCahePath());
					mMemory.setText(size);
					showToast("清除缓存成功");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
