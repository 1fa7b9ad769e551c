package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.http.callback.RequestCallback;
import com.pridatra.util.Logger;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.diary.WebViewCommonActivity;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.model.money.GetMsgListResp;
import com.garremex.checkin.model.money.SimpleRedPackageEntity;
import com.garremex.checkin.model.team.SimpleResp;

import java.util.ArrayList;

public class SystemMsgActivity extends XBaseActivity {
	private PullToRefreshListView pullListView;
	private ListView listView;
	private SystemMsgAdapter msgAdapter;
	private TextView emptyText;
	private TextView clearButton;
	private View footerView;
	private ArrayList<SimpleRedPackageEntity> msgList;
	private boolean loadingMore;
	int pageNumber = 1;
	private View loadingLayout;
	ImageView loadingIcon;

	private String pushUrl;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list_view);
		initData();
	}

	private void initData() {
		pushUrl = getIntent().getStringExtra("push_url");

		registerClick(R.id.head_item_right);
		registerClick(R.id.right_btn);

		pullListView = (PullToRefreshListView) findViewById(R.id.mypullListView);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingIcon = (ImageView)findViewById(R.id.img_loading);
		Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		loadingIcon.startAnimation(loadingAnim);

		listView = (ListView) pullListView.getRefreshableView();
		emptyText = (TextView) findViewById(R.id.empty_text);
		clearButton = (TextView) findViewById(R.id.right_btn);

		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		msgAdapter = new SystemMsgAdapter(this, this);
		listView.setAdapter(msgAdapter);
		pullListView.setOnRefreshListener(refreshListener);

		if (!CommonUtils.isNetworkAvailable(this)) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			loadMessages(pageNumber);
		}
		Logger.debug("11111111111111111.........................."+pushUrl);
		if (pushUrl != null&&!pushUrl.equals("")) { // 跳到消息详情
			Logger.debug("22222222222222222222..........................");
			Intent infoIntent = new Intent(this, WebViewCommonActivity.class);
			infoIntent.putExtra("title", "消息详情");
			infoIntent.putExtra("url", pushUrl);
			startActivity(infoIntent);
			CommonUtils.playEnterAnimation(this);
		}
	}

	private final int pageSize = 20;

	final void loadMessages(int pageNumber) {
		resetParams();
		params.put("v", "2.1.2");
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		executeRequest(new RequestCallback(this, 10046), params, false);
	}

	final void clearMessages() {
		resetParams();
		params.put("v", "2.1.2");
		executeRequest(new RequestCallback(this, 10134), params, false);
	}

	com.handmark.pulltorefresh.library.l<ListView> refreshListener = new PullRefreshListener(this);

	Dialog clearDialog;

	private void showClearDialog() {
		clearDialog = new Dialog(this, R.style.Custom_Dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.jy_dialog, null);
		TextView contentText = (TextView) dialogView.findViewById(R.id.dialog_content_text);
		contentText.setText("确定清空所有消息吗?");
		dialogView.findViewById(R.id.jy_btn_cancel).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.jy_btn_ok).setOnClickListener(clickListener);
		clearDialog.setContentView(dialogView);
		clearDialog.setCanceledOnTouchOutside(true);
		clearDialog.show();
	}

	final void onRefreshComplete() {
		if (pullListView != null) {
			pullListView.onRefreshComplete();
		}
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessageDelayed(0, 750);
		}
	}

	private void stopRefreshDelayed() {
		handler.postDelayed(new DelayedRefreshTask(this), 500);
	}

	@Override
	public void onClick(int viewId) {
		super.onClick(viewId);
		switch (viewId) {
		case R.id.head_item_right:
			setResult(RESULT_OK);
			finish();
			CommonUtils.playExitAnimation(this);
			break;
		case R.id.right_btn:
			showClearDialog();
			break;
		default:
			break;
		}
	}

	View.OnClickListener clickListener = new MsgClickListener(this);

	@Override
	public void onError(Throwable e, int requestCode) {
		onRefreshComplete();
		super.onError(e, requestCode);
	}

	@Override
	public void onSuccess(Object result, int requestCode) {
		super.onSuccess(result, requestCode);
		stopRefreshDelayed();
		if (!hasError(result)) {
			if (10046 == requestCode) {
				GetMsgListResp resp = (GetMsgListResp) result;
				if (!loadingMore) {
					if (pageNumber == 1) {
						msgList = resp.transactionList;
						msgAdapter.setItems(resp.transactionList);
						if (resp.transactionList.size() > 0) {
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					} else {
						msgList.addAll(resp.transactionList);
						msgAdapter.setItems(msgList);
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						if (resp.transactionList.size() == 0) {
							showToast("没有更多了");
						}
					}
					if (resp.transactionList.size() > 0) {
						pageNumber++;
					}
					pullListView.a(footerView);
					msgAdapter.notifyDataSetChanged();
					if (msgAdapter.items.size() > 0) {
						clearButton.setEnabled(true);
					} else {
						clearButton.setEnabled(false);
					}
				} else {
					if (msgAdapter.items != null && msgAdapter.items.size() > 0 && resp.transactionList != null && resp.transactionList.size() > 0) {
						int indexPointer = 0;
						for (int i = (lastPage - 1) * 20; i < (lastPage - 1) * 20 + resp.transactionList.size(); i++) {
							msgAdapter.items.set(i, resp.transactionList.get(indexPointer));
							indexPointer++;
						}
					}
					msgAdapter.notifyDataSetChanged();
					loadingMore = false;
				}
			} else if (10134 == requestCode) {
				SimpleResp resp = (SimpleResp) result;
				if (resp.flag == 0) {
					loadingMore = false;
					pageNumber = 1;
					loadMessages(1);
					showToast("清空成功");
					if (clearDialog != null) {
						clearDialog.cancel();
					}
				} else {
					showToast(resp.msg);
				}
			}
		}
	}

	int lastPage = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 10 && resultCode == RESULT_OK) {
			loadingMore = true;
			loadMessages(lastPage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			CommonUtils.playExitAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new MsgHandlerCallback(this);
	AdapterView.OnItemClickListener itemClickListener = new MsgItemClickListener(this);

	final void hideLoading() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
			loadingLayout.startAnimation(hideAnimation);
			hideAnimation.setAnimationListener(new HideAnimationListener(this));
		}
	}
}
