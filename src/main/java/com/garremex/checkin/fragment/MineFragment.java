/*
 * Runs the personal profile page. It loads the coach detail (request 10051) when the view is
 * created and again after OK results from the personal-info and club screens. The reply updates
 * the name, sport, club and avatar views. It also stores values in mApp and in preferences, where
 * ClubInfoFragment reads createOrgStatus. onResume redraws the name and sport from mApp and
 * scrolls back to the top after 500 ms. Touches on the ScrollView start a 20 ms handler loop that
 * moves the top banner at half the scroll distance. The loop stops once the view has stayed still
 * for a number of ticks.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.net.http.PanResponseHandler;
import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AboutUsActivity;
import com.garremex.checkin.activity.CampaignListActivity;
import com.garremex.checkin.activity.ClubActivity;
import com.garremex.checkin.activity.CoachRecruitListActivity;
import com.garremex.checkin.activity.CustomerServiceActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.PersonalInfoEditActivity;
import com.garremex.checkin.activity.PhotoWallActivity;
import com.garremex.checkin.activity.SettingActivity;
import com.garremex.checkin.activity.SmsPayActivity;
import com.garremex.checkin.activity.VCardListActivity;
import com.garremex.checkin.activity.VideoListActivity;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;

import java.util.Timer;

/**
 * 说明：我的<br>
 */
public class MineFragment extends ZQBaseFragment {

	/**
	 * Set in onAttach. The cast means this fragment can only sit in a HomeActivity, whose mApp
	 * supplies the name, sport, avatar URL, coach id and session used here.
	 */
	HomeActivity mainActivity;
	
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
		mainActivity = (HomeActivity)activity;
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
		// Redraws from the values cached in mApp, which may be older than the next 10051 reply. A
		// null or empty name shows a prompt instead.
		ILog.d("uname-->"+mainActivity.mApp.getUName());
		if(mainActivity.mApp.getUName() != null && !mainActivity.mApp.getUName().equals("")){
			nameText.setText(mainActivity.mApp.getUName());
		}else{
			nameText.setText("快去个人信息中填写自己的姓名");
		}
		sportText.setText(mainActivity.mApp.getSport());
		
		// Posted on the same handler that runs the banner loop.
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
		setOnClickListener(view, R.id.btn_photo);
		setOnClickListener(view, R.id.my_info_view);
		setOnClickListener(view, R.id.btn_add_club);
		setOnClickListener(view, R.id.btn_vcard);
		setOnClickListener(view, R.id.btn_video);
		setOnClickListener(view, R.id.setting_image);
		setOnClickListener(view, R.id.btn_recruit);
		setOnClickListener(view, R.id.btn_customer_service);
		setOnClickListener(view, R.id.btn_about_us);
		setOnClickListener(view, R.id.btn_pay);
		setOnClickListener(view, R.id.btn_my_campaign);
		
		avatarView = (ImageView)view.findViewById(R.id.avatar_image);
		
		nameText = (TextView)view.findViewById(R.id.my_name_text);
		
		sportText = (TextView)view.findViewById(R.id.my_sport_text);
		
		orgText = (TextView)view.findViewById(R.id.org_name_text);
		
		orgDivider = view.findViewById(R.id.org_divider);
		
		scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
		bannerView = (ImageView)view.findViewById(R.id.banner_image);
		ILog.d("MineFragment.url-->"+mainActivity.mApp.getHeaderViewUrl());
		// Shows the cached avatar URL at once; onSuccess sets it again from the response.
		BaseImageLoader.setUrlDrawable(avatarView, mainActivity.mApp.getHeaderViewUrl(), R.drawable.ic_avatar_default);
		loadCoachDetail();
		scrollView.setOnTouchListener(new TouchListener(this));
		
	}
	
	
	/**
	 * Half of the last scroll position, applied as the banner's translation.
	 */
	float scrollOffset;
	
	/**
	 * Scroll position seen on the previous tick, compared with the current one to detect a still
	 * view.
	 */
	int scrollState;

	/**
	 * Raw action of the most recent touch event.
	 */
	int touchState;
	
	Timer scrollTimer;
	
	/**
	 * Consecutive unchanged ticks after which the banner loop stops unless a move is in progress;
	 * at 20 ms per tick, 30 ticks is about 600 ms.
	 */
	static int maxRetries = 30;
	/**
	 * Reset to 0 by each touch and by each tick where the position changed.
	 */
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
		initParam();
		mParams.put("v", "2.1.1");
		mParams.put("coachId", mainActivity.mApp.getCoachId());
		mParams.put("sessionId", mainActivity.mApp.getSession());
		// The reply reaches onSuccess under 10051.
		mainActivity.sendRequest(new PanResponseHandler(this, 10051), mParams, false);
	}

	@Override
	public void treatClickEvent(int v) {
		super.treatClickEvent(v);
		Intent intent = null;
		// Cases that return open a screen for a result; cases that break reach the plain
		// startActivity below.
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
			// Started through the activity, so its result goes to HomeActivity's onActivityResult
			// rather than to this fragment.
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
		ILog.d("MineFragment.onSuccess()");
		super.onSuccess(result, requestCode);
		// A reply that isFail rejects leaves the views unchanged.
		if(isFail(result)) return;
		if( 10051 == requestCode){
			SimpleCoachDetailResp entity = (SimpleCoachDetailResp) result;
			
			// The first sport is shown and stored. An empty list clears the text but leaves mApp's
			// old sport, which the next onResume shows again.
			if(entity.mySportList.size() > 0){
				sportText.setText(entity.mySportList.get(0).name);
				mainActivity.mApp.setSport(entity.mySportList.get(0).name);
			}else{
				sportText.setText("");
			}
			mainActivity.mApp.setUName(entity.name);
			if(entity.myOrgList.size() > 0){
				// Shows the last entry of myOrgList; with no entries, both the text and its
				// divider are hidden.
				orgText.setText(entity.myOrgList.get(entity.myOrgList.size() - 1).organName);
				orgText.setVisibility(View.VISIBLE);
				orgDivider.setVisibility(View.VISIBLE);
			}else{
				orgText.setVisibility(View.GONE);
				orgDivider.setVisibility(View.GONE);
			}
			ILog.d("uname==>"+mainActivity.mApp.getUName());
			// The name is stored first and then read back, so the same null-or-empty fallback as
			// onResume applies.
			if(mainActivity.mApp.getUName() != null && !mainActivity.mApp.getUName().equals("")){
				nameText.setText(mainActivity.mApp.getUName());
			}else{
				nameText.setText("快去个人信息中填写自己的姓名");
			}
			
			// ClubInfoFragment reads createOrgStatus to pick its button label and the screen the
			// button opens.
			SharedPreferencesMgr.setInt("createOrgStatus", entity.createOrgStatus);
			SharedPreferencesMgr.setString("checkSmsSwitch", entity.checkSmsSwitch);
			
			ILog.d("entity.createOrgStatus-->"+entity.createOrgStatus+",SP_SMS_SWITCH-->"+SharedPreferencesMgr.getString("checkSmsSwitch", ""));
			mainActivity.mApp.setHeaderViewUrl(entity.avatarUrl);
			BaseImageLoader.setUrlDrawable(avatarView, mainActivity.mApp.getHeaderViewUrl(), R.drawable.ic_avatar_default);
		}
			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("MineFragment.onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than OK get only the base-class handling above.
		if(resultCode != HomeActivity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case settingsRequestCode:
			// Also reached from the photo wall screen, because it is started with the same code.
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

	/** 回到页面时滚回顶部 */
	static class ScrollTask implements Runnable {
		private final MineFragment fragment;

		ScrollTask(MineFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Scrolls smoothly back to the top of the page.
			fragment.scrollView.smoothScrollTo(0, 0);
		}
	}

	/** 记下触摸状态，并开始跟随滚动 */
	static class TouchListener implements View.OnTouchListener {
		private final MineFragment fragment;

		TouchListener(MineFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every action is recorded, including ACTION_UP, which lets the loop stop once the
			// view settles.
			fragment.touchState = event.getAction();
			fragment.idleTicks = 0;
			// Removing the pending message before sending a new one keeps a single loop running,
			// however many touch events arrive.
			fragment.handler.removeMessages(0);
			fragment.handler.sendEmptyMessage(0);
			// Returning false leaves the event to the ScrollView, so it still scrolls.
			return false;
		}
	}

	/** 顶部横幅随滚动以一半的速度移动；松手后继续跟随惯性滚动，静止 maxRetries 次后停止 */
	static class MineHandler extends Handler {
		private final MineFragment fragment;

		MineHandler(MineFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			int scrollY = fragment.scrollView.getScrollY();
			// Counts consecutive ticks at the same position; any change resets the count to 0.
			fragment.idleTicks = scrollY == fragment.scrollState ? fragment.idleTicks + 1 : 0;
			fragment.scrollState = scrollY;
			// For example, scrollY 300 translates the banner down by 150 px inside the content, so
			// on screen it moves up only 150 px, half as far as the content.
			fragment.scrollOffset = scrollY / 2f;
			fragment.bannerView.setTranslationY(fragment.scrollOffset);
			// Ticks every 20 ms while a move is under way or the position changed within the last
			// 30 ticks. After the finger lifts and any fling ends, the loop stops about 30 ticks
			// later until the next touch restarts it.
			if (fragment.touchState == MotionEvent.ACTION_MOVE || fragment.idleTicks < maxRetries) {
				sendEmptyMessageDelayed(0, 20);
			}
		}
	}
}
