package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.util.Logger;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.model.trainee.MemberCheckCardResp;
import com.garremex.db.MemberEntity;

/**
 *签到列表
 *
 */
public class StudentCheckinActivity extends XBaseActivity{
	
    PullToRefreshListView refreshList;
	private ListView listView;
	private TextView emptyView;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;

	private CheckinAdapter checkinAdapter;
	
	private long teamId;
	
	private long memberId;
	
	private String memberName;
	
	private MemberEntity member;

	int pageNumber = 1;

	private final int pageSize = 10;
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903124);
		initViews();
		
	}

	private void initViews() {
		registerClick(R.id.header_back_image);
		registerClick(2131558470);
		progressDialog = ProgressDialog.show(this, "正在上传...", "请稍候...", true, false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
		member = (MemberEntity) getIntent().getSerializableExtra("table_member");
		Logger.log("svmid-->" + member.getId());
		memberId = member.getId();
		teamId = getIntent().getLongExtra("teamId", 0L);
		memberName = member.getName();
		refreshList = (PullToRefreshListView) findViewById(R.id.lv_std_detail);
		listView = refreshList.getRefreshableView();
		
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnRefreshListener(refreshListener);
		
		emptyView = (TextView) findViewById(R.id.tv_empty);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_layout);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this, 2130968601));
		
		checkinAdapter = new CheckinAdapter(this, this);
		listView.addHeaderView(createHeaderView());
		listView.setAdapter(checkinAdapter);
		
		requestCheckinList();
	}
	
	/**
	 * 创建一个header
	 * 
	 * @return
	 */
	private View createHeaderView() {
		TextView headerView = new TextView(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				CommonUtils.dip2px(this, 17)
				));
		
		return headerView;
	}
	
	com.handmark.pulltorefresh.library.l<ListView> refreshListener = new CheckinRefreshListener(this);
	
	Handler refreshHandler = new Handler();
	
	private Handler loadHandler = new Handler();
	final void completeRefreshDelayed() {
		if(refreshList != null){
			loadHandler.postDelayed(new RefreshCompleteRunnable(this), 500);
		}
	}
	
	//隐藏加载动画
	private void hideLoadingAnimation() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, 2130968579);
			loadingLayout.startAnimation(anim);
		}
	}
	
	@Override
	public void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch (viewId) {
		case R.id.header_back_image:
			finish();
			CommonUtils.playExitAnim(this);
			break;

		default:
			break;
		}
	}
	
	final void requestCheckinList() {
		initParams();
		params.put("coachId", UserSession.getCoachId());
		params.put("sessionId", UserSession.getSessionId());
		params.put("memberId", memberId);
		params.put("pageSize", 10 + "");
		params.put("pageNumber", pageNumber + "");
		params.put("v", "2.1.4");

		sendRequest(10150, params, false);
	}

	@Override
	public void onRequestError(Throwable error, int tag) {
		super.onRequestError(error, tag);
		completeRefreshDelayed();
		hideLoadingAnimation();
	}

	@Override
	public void onRequestSuccess(Object result, int tag) {
		super.onRequestSuccess(result, tag);
		completeRefreshDelayed();
		hideLoadingAnimation();
		if (hasError(result)) {
			return;
		}

		switch (tag) {
		case 10150:
			MemberCheckCardResp rp = (MemberCheckCardResp) result;
			if (pageNumber == 1) {
				checkinAdapter.setData(rp.memberCheckCardResponse);
			} else {
				checkinAdapter.addData(rp.memberCheckCardResponse);
				if (rp.memberCheckCardResponse.size() == 0) {
					showToast("没有更多了");
				}
			}
			
			if (checkinAdapter.dataList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if (rp.memberCheckCardResponse.size() > 0) {
				pageNumber++;
			}
			
			Log.v("HUPU", "resp.memberCheckCardResponse.size-->" + rp.memberCheckCardResponse);
			break;

		default:
			break;
		}
	}
	
}
