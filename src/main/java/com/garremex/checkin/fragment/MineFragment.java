package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridatra.util.Logger;
import com.pridatra.util.Preferences;
import com.pridatra.http.callback.RequestCallback;
import com.pridatra.base.ImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.CampaignListActivity;
import com.garremex.checkin.activity.ClubActivity;
import com.garremex.checkin.activity.CoachRecruitListActivity;
import com.garremex.checkin.activity.CustomerServiceActivity;
import com.garremex.checkin.activity.MainActivity;
import com.garremex.checkin.activity.PersonalInfoEditActivity;
import com.garremex.checkin.activity.PhotoWallActivity;
import com.garremex.checkin.activity.SettingActivity;
import com.garremex.checkin.activity.SmsPayActivity;
import com.garremex.checkin.activity.VCardListActivity;
import com.garremex.checkin.activity.diary.VideoListActivity;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;

import java.util.Timer;

/**
 * 说明：我的<br>
 */
public class MineFragment extends ZQBaseFragment {

	MainActivity mainActivity;
	
	/** 头像 */
	private ImageView avatarView;
	
	/** 俱乐部 */
	private TextView orgText;
	/** 运动 */
	private TextView sportText;
	/** 姓名 */
	private TextView nameText;

	/** 系统设置 */
	private final int settingsRequestCode = 1000;
	/** 个人信息 */
	private final int personalInfoRequestCode = 1001;
	/** 俱乐部 */
	private final int clubRequestCode = 1002;
	/** 机构名称之前的分割线 */
	private View orgDivider;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment, null);
		
		initViews(view);
		
		return view;
	}
	
	@Override
	public void onResume() {
		Logger.log("uname-->"+mainActivity.userInfo.getName());
		if(mainActivity.userInfo.getName() != null && !mainActivity.userInfo.getName().equals("")){
			nameText.setText(mainActivity.userInfo.getName());
		}else{
			nameText.setText("快去个人信息中填写自己的姓名");
		}
		sportText.setText(mainActivity.userInfo.getSport());
		
		handler.postDelayed(new ScrollTask(this), 500);
		
		super.onResume();
	}

	ImageView bannerView;
	private ScrollView scrollView;
	
	/** 
	 * 方法：初始化页面
	 * @param view
	 */
	private void initViews(View view) {
		bindClick(view, R.id.btn_photo);
		bindClick(view, R.id.my_info_view);
		bindClick(view, R.id.btn_add_club);
		bindClick(view, R.id.btn_vcard);
		bindClick(view, R.id.btn_video);
		bindClick(view, R.id.setting_image);
		bindClick(view, R.id.btn_recruit);
		bindClick(view, R.id.btn_customer_service);
		bindClick(view, R.id.btn_about_us);
		bindClick(view, R.id.btn_pay);
		bindClick(view, R.id.btn_my_campaign);
		
		avatarView = (ImageView)view.findViewById(R.id.avatar_image);
		
		nameText = (TextView)view.findViewById(R.id.my_name_text);
		
		sportText = (TextView)view.findViewById(R.id.my_sport_text);
		
		orgText = (TextView)view.findViewById(R.id.org_name_text);
		
		orgDivider = view.findViewById(R.id.org_divider);
		
		scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
		bannerView = (ImageView)view.findViewById(R.id.banner_image);
		Logger.log("MineFragment.url-->"+mainActivity.userInfo.getAvatarUrl());
		ImageLoader.display(avatarView, mainActivity.userInfo.getAvatarUrl(), R.drawable.ic_avatar_default);
		loadCoachDetail();
		scrollView.setOnTouchListener(new TouchListener(this));
		
	}
	
	
	float scrollOffset;
	
	int scrollState;

	int touchState;
	
	Timer scrollTimer;
	
	static int maxRetries = 30;
	int idleTicks;
	
	Handler handler = new MineHandler(this);

	
	/** 
	 * 方法：取消定时器
	 * @param timer
	 */
	private void cancelTimer(Timer timer){
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/** 
	 * 方法：查询教练个人信息
	 */
	private void loadCoachDetail() {
		initParams();
		params.put("v", "2.1.1");
		params.put("coachId", mainActivity.userInfo.getCoachId());
		params.put("sessionId", mainActivity.userInfo.getSessionId());
		mainActivity.sendRequest(new RequestCallback(this, 10051), params, false);
	}

	@Override
	public void onClick(int v) {
		super.onClick(v);
		Intent intent = null;
		switch (v) {
		case R.id.btn_photo:
			intent = new Intent(mainActivity, PhotoWallActivity.class);
			startActivityForResult(intent, settingsRequestCode);
			return;
		case R.id.setting_image:
			intent = new Intent(mainActivity, SettingActivity.class);
			startActivityForResult(intent, settingsRequestCode);
			return;
		case R.id.btn_add_club:
			intent = new Intent(mainActivity, ClubActivity.class);
			
			startActivityForResult(intent, clubRequestCode);
			return;
		case R.id.my_info_view:
			intent = new Intent(mainActivity, PersonalInfoEditActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, personalInfoRequestCode);
			return;
		case R.id.btn_recruit:
			intent = new Intent(mainActivity, CoachRecruitListActivity.class);
			break;
		case R.id.btn_vcard:
			intent = new Intent(mainActivity, VCardListActivity.class);
			break;
		case R.id.btn_customer_service:
			intent = new Intent(mainActivity, CustomerServiceActivity.class);
			break;
		case R.id.btn_about_us:
			intent = new Intent(mainActivity, AboutUsActivity.class);
			break;
		case R.id.btn_video:
			intent = new Intent(mainActivity, VideoListActivity.class);
			intent.putExtra("videoType", 1);
			mainActivity.startActivityForResult(intent, 10086);
			return;
		case R.id.btn_pay:
			intent = new Intent(mainActivity, SmsPayActivity.class);
			break;
		case R.id.btn_my_campaign:
			intent = new Intent(mainActivity, CampaignListActivity.class);
			break;
		default:
			break;
		}
		
		if(intent != null){
			startActivity(intent);
		}
	}

	/** 
	 * 方法：加载我个人信息
	 * @param result
	 * @param requestCode
	 */
	@Override
	public void onSuccess(Object result, int requestCode) {
		Logger.log("MineFragment.onSuccess()");
		super.onSuccess(result, requestCode);
		if(hasError(result)) return;
		if( 10051 == requestCode){
			SimpleCoachDetailResp entity = (SimpleCoachDetailResp) result;
			
			if(entity.mySportList.size() > 0){
				sportText.setText(entity.mySportList.get(0).name);
				mainActivity.userInfo.setSport(entity.mySportList.get(0).name);
			}else{
				sportText.setText("");
			}
			mainActivity.userInfo.setName(entity.name);
			if(entity.myOrgList.size() > 0){
				orgText.setText(entity.myOrgList.get(entity.myOrgList.size() - 1).organName);
				orgText.setVisibility(View.VISIBLE);
				orgDivider.setVisibility(View.VISIBLE);
			}else{
				orgText.setVisibility(View.GONE);
				orgDivider.setVisibility(View.GONE);
			}
			Logger.log("uname==>"+mainActivity.userInfo.getName());
			if(mainActivity.userInfo.getName() != null && !mainActivity.userInfo.getName().equals("")){
				nameText.setText(mainActivity.userInfo.getName());
			}else{
				nameText.setText("快去个人信息中填写自己的姓名");
			}
			
			Preferences.put("createOrgStatus", entity.createOrgStatus);
			Preferences.put("checkSmsSwitch", entity.checkSmsSwitch);
			
			Logger.log("entity.createOrgStatus-->"+entity.createOrgStatus+",SP_SMS_SWITCH-->"+Preferences.get("checkSmsSwitch", ""));
			mainActivity.userInfo.setAvatarUrl(entity.avatarUrl);
			ImageLoader.display(avatarView, mainActivity.userInfo.getAvatarUrl(), R.drawable.ic_avatar_default);
		}
			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("MineFragment.onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode != MainActivity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case settingsRequestCode:
			mainActivity.finish();
			break;
		case personalInfoRequestCode:
		case clubRequestCode:
			loadCoachDetail();
			break;
		default:
			break;
		}
	}

}
