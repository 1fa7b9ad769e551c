/*
 * Shows club lists and handles the requests behind them. Three lists are involved: a header grid
 * of joined clubs (request 10118), a paged main list (10100) and a paged search-result list
 * (10119). Taps on clubs send join, quit or cancel requests (10101, 10102, 10107); a successful
 * reply reloads the header and page 1. Responses arrive in onSuccess or onFailure, and each one
 * queues a 500 ms task that ends the pull-to-refresh spinners. The first main-list page queues a
 * one-second message that fades out the loading layer. The page counters orgPage and myOrgPage and
 * the shared mParams tie the load methods, listeners and response handling together.
 */
package com.garremex.checkin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.ApplyJoinOrgActivity;
import com.garremex.checkin.activity.ClubActivity;
import com.garremex.checkin.activity.ClubPerfectActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.organization.OrganListEntity;
import com.garremex.checkin.model.organization.OrganListResp;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.view.MyGridView;

/**
 * 我的-俱乐部
 */
public class ClubInfoFragment extends ZQBaseFragment {

	/**
	 * Set in onAttach. Every request goes through its sendRequest, and the cast means this
	 * fragment can only be attached to a ClubActivity.
	 */
	ClubActivity clubActivity;

	private ListView orgListView;
	private ListView myOrgListView;
	
	private MyGridView headerGrid;
	
	/** 俱乐部总数 */
	private TextView totalNumText;
	
	/** 显示列表数目的空白提示栏 */
	private TextView emptyHintText;
	
	/** 分页大小 */
	private final int pageSize = 20;
	/**
	 * Holds the main paged list; myOrgAdapter holds the search results from searchOrgs.
	 */
	OrgListAdapter orgAdapter;
	OrgListAdapter myOrgAdapter;
	
	/** 头部网格中的俱乐部 */
	OrgListAdapter headerAdapter;
	
	/** 第一次加载时的等待框 */
	View loadingView;
	
	/** 创建俱乐部按钮 */
	private Button createOrgButton;
	
	/**
	 * One listener serves both pull-to-refresh lists and tells them apart by the view it is called
	 * with.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new RefreshListener(this);
	
	PullToRefreshListView orgRefreshList;
	PullToRefreshListView myOrgRefreshList;
	
	/** 第一次加载时的动画对象 */
	ImageView loadingImage;
	
	
	/**
	 * Next page that loadMyOrgs requests. It starts at 1 and goes up by one after each non-empty
	 * page. It is set back to 1 by a pull from the top, by the reload after a join/quit/cancel
	 * reply, and by an OK activity result for 1117, 1118 or refreshRequestCode.
	 */
	int orgPage=1;
	/**
	 * Next page for searchOrgs. In this class it changes only through setMyOrgPage and through the
	 * increment after a non-empty search page.
	 */
	private int myOrgPage=1;

	/** 刷新列表的请求码 */
	private final int refreshRequestCode = 1111;
	
	/**
	 * Any message sent to it hides the loading layer. Runnables posted on it end the refresh state
	 * of both lists.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new RetryHandler(this);
	
	/**
	 * Set by the first successful main-list page, so the one-second hide of the loading layer is
	 * queued only once per fragment instance.
	 */
	private boolean retryScheduled;
	
	/**
	 * 方法：500毫秒后执行延时任务
	 */
	final void scheduleDelayedTask() {
		// Called after every success and every failure, so the spinners stop half a second after
		// any response, whichever list started the refresh.
		handler.postDelayed(new ScheduledTask(this), 500);
	}
	
	/**
	 * Becomes true when ClubPerfectActivity returns OK for request 1119.
	 */
	public boolean isOrgPerfected() {
		return orgPerfected;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		clubActivity = (ClubActivity)activity;
	}

	private void hideLoading(){
		// Acts only while the layer is visible. Once it has been hidden, later calls from failures
		// or the delayed message do nothing. The view is set GONE before the fade starts, and the
		// listener sets it GONE again when the fade ends.
		if(loadingView.getVisibility() == View.VISIBLE){
			loadingView.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(clubActivity, R.anim.alpha_hide);
			loadingView.startAnimation(anim);
			anim.setAnimationListener(new AnimationEndListener(this));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_club_list, null);
		
		initViews(view);
		
		return view;
	}

	@SuppressLint("NewApi")
	private void initViews(View view) {
		setOnClickListener(view, R.id.btn_create_org);
		
		orgRefreshList = (PullToRefreshListView)view.findViewById(R.id.org_refresh_list);
		orgListView = (ListView)orgRefreshList.getRefreshableView();
		
		loadingView = view.findViewById(R.id.loading_layout);
		
		createOrgButton = (Button)view.findViewById(R.id.btn_create_org);
		
		loadingImage = (ImageView)view.findViewById(R.id.image_loading_animation);
		
		// The rotation keeps running for as long as the loading layer is on screen.
		Animation rotate = AnimationUtils.loadAnimation(clubActivity, R.anim.clockwise_rotate);
		loadingImage.startAnimation(rotate);
		
		orgRefreshList.setOnRefreshListener(refreshListener);
		// BOTH lets a pull from the top reload page 1 and a pull from the bottom fetch the next
		// page; the search list below allows only the bottom pull.
		orgRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		
		orgAdapter = new OrgListAdapter(this, clubActivity, 2);
		// The header and footer are added before setAdapter. Click positions count these rows,
		// which is why ItemClickListener checks the item type.
		orgListView.addHeaderView(createHeaderView());
		orgListView.addFooterView(createFooterView());
		orgListView.setAdapter(orgAdapter);
		orgListView.setFocusable(false);
		orgListView.setOnItemClickListener(new ItemClickListener(this, 2));
		
		// The footer starts collapsed and is expanded only when a later page comes back empty.
		showEmptyHint(false);
		
		myOrgRefreshList = (PullToRefreshListView)view.findViewById(R.id.my_org_refresh_list);
		myOrgListView = (ListView)myOrgRefreshList.getRefreshableView();
		
		myOrgRefreshList.setOnRefreshListener(refreshListener);
		myOrgRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		myOrgAdapter = new OrgListAdapter(this, clubActivity, 2);
		myOrgListView.setAdapter(myOrgAdapter);
		myOrgListView.setFocusable(false);
		myOrgListView.setOnItemClickListener(new ItemClickListener(this, 2));
		
		// Only the main list is shown until setShowingMyOrgs(true) switches lists. The main list
		// itself stays INVISIBLE until a header or main-list response arrives.
		myOrgRefreshList.setVisibility(View.GONE);
		
		orgListView.setVisibility(View.INVISIBLE);
		
		// Without a network nothing is requested here, so the lists stay empty until a pull or an
		// activity result starts a load.
		if(RopUtils.isNetEnabled((Context) clubActivity)){
			loadingView.setVisibility(View.VISIBLE);
			loadJoinedOrgs();
			loadMyOrgs();
		}else{
			hideLoading();
			showToast("网络不可用");
		}
		
		// MineFragment writes createOrgStatus from the coach detail response. A value of 0 selects
		// the create label and any other value the my-club label; treatClickEvent uses the same
		// test to pick the screen to open.
		if(SharedPreferencesMgr.getInt("createOrgStatus", 0) == 0){
			createOrgButton.setText("创建俱乐部");
		}else{
			createOrgButton.setText("我的俱乐部");
		}
	}

	private View createHeaderView() {
		View headerView = LayoutInflater.from(clubActivity).inflate(R.layout.header_view_org_list, null);
		
		headerGrid = (MyGridView)headerView.findViewById(R.id.org_grid);
		
		totalNumText = (TextView)headerView.findViewById(R.id.total_num_text);
		
		headerAdapter = new OrgListAdapter(this, clubActivity, 1);
		headerGrid.setAdapter(headerAdapter);
		headerGrid.setFocusable(false);
		headerGrid.setOnItemClickListener(new ItemClickListener(this, 1));
		
		return headerView;
	}
	
	private View createFooterView(){
		emptyHintText = new TextView(clubActivity);
		// The height is 35 dp converted to pixels; showEmptyHint later replaces it with 0 or 40
		// dp.
		emptyHintText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, RopUtils.convertDipOrPx(clubActivity, 35)));
		emptyHintText.setBackgroundColor(getResources().getColor(R.color.transparent));
		emptyHintText.setText("");
		emptyHintText.setTextSize(11);
		emptyHintText.setTextColor(Color.rgb(117, 117, 117));
		emptyHintText.setGravity(Gravity.CENTER);
		
		return emptyHintText;
	}

	@Override
	public void onResume() {

		super.onResume();
	}
	
	/**
	 * Ends the refreshing state on both lists, whether or not either one was actually refreshing.
	 */
	final void refreshLists() {
		if (orgRefreshList != null) {
			orgRefreshList.onRefreshComplete();
		}

		if (myOrgRefreshList != null) {
			myOrgRefreshList.onRefreshComplete();
		}
	}
	
	public void setMyOrgPage(int myOrgPage) {
		this.myOrgPage = myOrgPage;
	}

	boolean showingMyOrgs;
	
	/**
	 * Showing the search list hides the main list and the header grid. Hiding it restores both,
	 * and the search list keeps its data.
	 */
	public void setShowingMyOrgs(boolean flag) {
		ILog.d("flag-->"+flag);
		if(flag){
			myOrgRefreshList.setVisibility(View.VISIBLE);
			orgRefreshList.setVisibility(View.GONE);
			headerGrid.setVisibility(View.GONE);
			showingMyOrgs = true;
		}else{
			myOrgRefreshList.setVisibility(View.GONE);
			orgRefreshList.setVisibility(View.VISIBLE);
			headerGrid.setVisibility(View.VISIBLE);
			showingMyOrgs = false;
		}
	}

	public boolean isShowingMyOrgs() {
		return showingMyOrgs;
	}

	@Override
	public void treatClickEvent(int v) {
		super.treatClickEvent(v);
		switch (v) {
		case R.id.btn_create_org:
			if(SharedPreferencesMgr.getInt("createOrgStatus", 0) == 0){
				// Both result codes come back to onActivityResult. 1118 reloads the header and
				// page 1 of the main list; 1119 reloads only the header and marks the club as
				// completed.
				startActivityForResult(new Intent(clubActivity, ApplyJoinOrgActivity.class), 1118);
			}else{
				Intent intent = new Intent(clubActivity, ClubPerfectActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1119);
			}
			RopUtils.showInAnim(clubActivity);
			break;
		default:
			break;
		}
	}

	/** 俱乐部资料是否已完善 */
	private boolean orgPerfected;

	/** 查询用的俱乐部名称 */
	String organName;

	/** 根据俱乐部名称查询俱乐部列表 */
	public void searchOrgs(String organName) {
		this.organName = organName;
		
		initParam();
		mParams.put("v", "2.0.0");
		mParams.put("coachId", clubActivity.mApp.getCoachId());
		mParams.put("sessionId", clubActivity.mApp.getSession());
		// The search sends whatever page myOrgPage holds; a new search term does not reset the
		// counter in this method.
		mParams.put("pageNumber", myOrgPage);
		mParams.put("pageSize", pageSize);
		mParams.put("organName", organName);
		clubActivity.sendRequest(new PanResponseHandler(this, 10119), mParams, false);
	}
	
	/** 分页加载俱乐部列表 */
	public void loadMyOrgs(){
		initParam();
		mParams.put("v", "2.0.0");
		mParams.put("coachId", clubActivity.mApp.getCoachId());
		mParams.put("sessionId", clubActivity.mApp.getSession());
		// Sends orgPage, not myOrgPage; the reply under 10100 fills the main paged list.
		mParams.put("pageNumber", orgPage);
		mParams.put("pageSize", pageSize);
		clubActivity.sendRequest(new PanResponseHandler(this, 10100), mParams, false);
	}
	
	/** 加载头部网格中的俱乐部 */
	public void loadJoinedOrgs() {
		initParam();
		// Sends no page parameters, and the reply replaces the header grid contents in full.
		mParams.put("v", "2.1.1");
		mParams.put("coachId", clubActivity.mApp.getCoachId());
		mParams.put("sessionId", clubActivity.mApp.getSession());
		clubActivity.sendRequest(new PanResponseHandler(this, 10118), mParams, false);
	}

	@Override
	public void onFailure(Throwable arg0, int requestCode) {
		super.onFailure(arg0, requestCode);
		
		hideLoading();
		// On failure the loading layer is hidden at once, instead of waiting for the one-second
		// message queued by a first successful page.
		scheduleDelayedTask();
	}
	
	/**
	 * 方法：设置空白提示栏的高度
	 * @param show 是否显示
	 */
	private void showEmptyHint(boolean show) {
		if(show){
			emptyHintText.setTextSize(11);
			// When shown, the footer is 40 dp high with 11-sp text. When hidden, both the text
			// size and the height drop to 0, so the footer takes no space without being removed
			// from the list.
			emptyHintText.getLayoutParams().height = RopUtils.convertDipOrPx(clubActivity, 40);
		}else{
			emptyHintText.setTextSize(0);
			emptyHintText.getLayoutParams().height = 0;
		}
	}
	
	@Override
	public void onSuccess(Object result, int requestCode) {
		super.onSuccess(result, requestCode);
		
		// The spinners are stopped for every response, including those that isFail rejects.
		scheduleDelayedTask();
		if(isFail(result)){
			hideLoading();
		} else if (10118 == requestCode) {
			OrganListResp entity = (OrganListResp) result;
			headerAdapter.setData(entity.organizationList);
			orgListView.setVisibility(View.VISIBLE);
		} else if (10100 == requestCode){
			// Only the first successful main-list page queues the delayed hide; later pages find
			// the flag set and queue nothing.
			if(!retryScheduled){
				handler.sendEmptyMessageDelayed(0, 1000);
				retryScheduled = true;
			}
			
			OrganListResp entity = (OrganListResp) result;
			
			orgListView.setVisibility(View.VISIBLE);
			
			totalNumText.setText(entity.totalNum + "");
			
			// Page 1 replaces the adapter data and collapses the footer, while later pages append.
			// An empty later page shows the footer with the running count: two pages of 20
			// followed by an empty page show 40.
			if(orgPage == 1){
				orgAdapter.setData(entity.organizationList);
				showEmptyHint(false);
			} else {
				orgAdapter.addData(entity.organizationList);
				if(entity.organizationList.size() == 0){
					showEmptyHint(true);
					emptyHintText.setText("为了保护俱乐部隐私，暂只显示" + orgAdapter.mListData.size() + "家俱乐部哦~");
				}
			}
			
			// The counter moves on only after a non-empty page, so after an empty page the next
			// pull from the bottom asks for the same page again.
			if(entity.organizationList.size() > 0){
				orgPage ++;
			}
		}else if(10119 == requestCode){
			OrganListResp entity = (OrganListResp) result;
			// Same paging scheme as the main list, but an empty later page shows a toast instead
			// of the footer.
			if(myOrgPage == 1){
				myOrgAdapter.setData(entity.organizationList);
			} else {
				myOrgAdapter.addData(entity.organizationList);
				if(entity.organizationList.size() == 0){
					showToast("没有更多了");
				}
			}
			
			if(entity.organizationList.size() > 0){
				myOrgPage ++;
			}
		} else if (10101 == requestCode || 10102 == requestCode || 10107 == requestCode) {
			SimpleResp entity = (SimpleResp) result;
			if (entity.flag == 0) {
				orgPage = 1;
				loadJoinedOrgs();
				loadMyOrgs();
			} else {
				showToast(entity.msg);
			}
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ILog.d("ClubInfoFragment.onActivityResult...");
		// Non-OK results are passed to the base class and ignored here; OK results are handled
		// below without calling the base class.
		if(resultCode != Activity.RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 1118:
		case 1117:
		// All three codes re-read the button label from preferences and reload both the header
		// grid and page 1 of the main list.
		case refreshRequestCode:
			if(SharedPreferencesMgr.getInt("createOrgStatus", 0) == 0){
				createOrgButton.setText("创建俱乐部");
			}else{
				createOrgButton.setText("我的俱乐部");
			}
			orgPage = 1;
			loadJoinedOrgs();
			loadMyOrgs();
			break;
		case 1119:
			// Reloads only the header grid; orgPage keeps its current value.
			loadJoinedOrgs();
			orgPerfected = true;
			break;
		default:
			break;
		}
	}

	/** 加载层收起动画结束 */
	static class AnimationEndListener implements AnimationListener {
		private final ClubInfoFragment fragment;

		AnimationEndListener(ClubInfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Sets the layer GONE again once the fade has finished running.
			fragment.loadingView.setVisibility(View.GONE);
		}
	}

	/** 点俱乐部：1 头部已加入的俱乐部(已加入则退出，申请中则取消申请)，2 列表中的俱乐部(申请加入) */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final ClubInfoFragment fragment;
		private final int type;

		ItemClickListener(ClubInfoFragment fragment, int type) {
			this.fragment = fragment;
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition counts the header and footer rows, so clicks on them return no
			// OrganListEntity and are dropped.
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof OrganListEntity)) {
				return;
			}
			OrganListEntity org = (OrganListEntity) item;
			// Items in the main and search lists always send 10101. Header items choose by status:
			// 1 or 5 sends 10102, 0 sends 10107, and any other status sends nothing.
			if (type == 2) {
				send(10101, org.id);
			} else if (org.status == 1 || org.status == 5) {
				send(10102, org.id);
			} else if (org.status == 0) {
				send(10107, org.id);
			}
		}

		private void send(int reqId, int organizationId) {
			// Fills the fragment's shared mParams, the same map the load methods use; the reply
			// reaches the fragment's onSuccess under reqId.
			fragment.initParam();
			fragment.mParams.put("v", "2.0.0");
			fragment.mParams.put("organizationId", organizationId);
			fragment.clubActivity.sendRequest(new PanResponseHandler(fragment, reqId), fragment.mParams, false);
		}
	}

	/** 俱乐部：1 头部网格，2 列表；显示俱乐部名 */
	static class OrgListAdapter extends BaseListAdapter<OrganListEntity> {

		OrgListAdapter(ClubInfoFragment fragment, Context context, int mode) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is cast straight to TextView, so every row view must be the TextView
			// created here.
			TextView nameText = convertView == null ? new TextView(mContext) : (TextView) convertView;
			nameText.setText(getItem(position).organName);
			return nameText;
		}
	}

	/** 俱乐部列表下拉重新加载，上拉加载下一页；搜索结果列表上拉加载下一页 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final ClubInfoFragment fragment;

		RefreshListener(ClubInfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The search list is recognised by reference. A pull on it requests the page myOrgPage
			// holds for the last term stored in organName.
			if (refreshView == fragment.myOrgRefreshList) {
				fragment.searchOrgs(fragment.organName);
			} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				fragment.orgPage = 1;
				fragment.loadJoinedOrgs();
				fragment.loadMyOrgs();
			} else {
				fragment.loadMyOrgs();
			}
		}
	}

	/** 第一次加载完一秒后收起加载层 */
	static class RetryHandler extends Handler {
		private final ClubInfoFragment fragment;

		RetryHandler(ClubInfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message hides the layer; the only message sent is the one queued after the first
			// main-list page.
			fragment.hideLoading();
		}
	}

	/** 结束两个列表的刷新状态 */
	static class ScheduledTask implements Runnable {
		private final ClubInfoFragment fragment;

		ScheduledTask(ClubInfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Posted 500 ms after each response by scheduleDelayedTask.
			fragment.refreshLists();
		}
	}
}
