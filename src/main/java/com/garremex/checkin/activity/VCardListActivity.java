package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.model.coachcard.CoachCardEntity;
import com.garremex.checkin.model.coachcard.CoachCardList;
import com.garremex.checkin.view.MyGridView;

import java.util.ArrayList;

public class VCardListActivity extends XBaseActivity {

	PullToRefreshListView pullListView;

	private ListView listView;

	private LinearLayout emptyLayout;
	private MyGridView templateGrid;

	CardAdapter cardAdapter;
	private CardAdapter templateAdapter;
	private View headerView;
	private boolean resetList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pull_list_view);
		initData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		registerClick(R.id.head_item_right);
		registerClick(R.id.btn_template);
		pullListView = (PullToRefreshListView) findViewById(R.id.mypullListView);
		listView = (ListView) pullListView.getRefreshableView();
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_layout);

		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(refreshListener);

		listView.addHeaderView(createHeaderView());
		templateAdapter = new CardAdapter(VCardListActivity.this, this, 1);
		ArrayList<CoachCardEntity> list = new ArrayList<CoachCardEntity>();
		list.add(new CoachCardEntity());
		templateAdapter.setItems(list);
		listView.setAdapter(templateAdapter);
		listView.setVisibility(View.INVISIBLE);
		if (userInfo.getCoachCards().size() != 0) {
			cardAdapter.setItems(userInfo.getCoachCards());
		}
		loadCards();
	}

	private View createHeaderView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.coach_v_card_header, null);

		templateGrid = (MyGridView) headerView.findViewById(R.id.grd_cards);
		cardAdapter = new CardAdapter(this, this, 0);

		templateGrid.setAdapter(cardAdapter);
		headerView.findViewById(R.id.btn_add_v_card).setOnClickListener(clickListener);
		templateGrid.setOnItemClickListener(new CardItemClickListener(this));

		return headerView;

	}

	private final int pageSize = 20;
	private final int headerMode = 0;
	private final int listMode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case refreshRequestCode:
			case templateRequestCode:
				if (CommonUtils.isNetworkAvailable(VCardListActivity.this)) {
					if (cardAdapter != null && cardAdapter.items != null && cardAdapter.items.size() == 0 && requestCode == templateRequestCode) {
						resetList = true;
					}
					pageNumber = 1;
					loadCards();

				}
				break;
			}
		}
	}

	private final int refreshRequestCode = 1000;
	private final int templateRequestCode = 1001;

	private Handler handler = new Handler();

	final void stopRefreshDelayed() {
		if (pullListView != null) {
			handler.postDelayed(new DelayedCardRefreshTask(this), 500);
		}
	}

	com.handmark.pulltorefresh.library.l<ListView> refreshListener = new CardRefreshListener(this);

	int pageNumber = 1;

	final void loadCards() {
		resetParams();
		params.put("coachId", userInfo.getCoachId());
		params.put("sessionId", userInfo.getSessionId());
		params.put("v", "2.1.4");
		params.put("pageSize", pageSize);
		params.put("pageNumber", pageNumber);
		sendRequest(10149, params, false);
	}

	@Override
	public void onClick(int id) {
		super.onClick(id);
		switch (id) {
		case R.id.btn_template:// 选择模板
			Intent tempTemplateIntent = new Intent(this, VCardTemplateActivity.class);
			startActivityForResult(tempTemplateIntent, templateRequestCode);
			break;

		case R.id.head_item_right:
			finish();
			CommonUtils.playExitAnimation(this);
			break;
		default:
			break;
		}
	}

	View.OnClickListener clickListener = new CardClickListener(this);

	@Override
	public void onError(Throwable e, int requestCode) {
		super.onError(e, requestCode);
		stopRefreshDelayed();
	}

	@Override
	public void onSuccess(Object result, int requestCode) {
		super.onSuccess(result, requestCode);
		stopRefreshDelayed();
		if (!hasError(result)) {
			if (10149 == requestCode) {
				if (resetList) {
					listView.removeHeaderView(headerView);
					listView.setAdapter(null);
					listView.addHeaderView(createHeaderView());
					listView.setAdapter(templateAdapter);
				}
				resetList = false;
				CoachCardList resp = (CoachCardList) result;
				if (pageNumber == 1) {
					cardAdapter.setItems(resp.list);
				} else {
					cardAdapter.addItems(resp.list);
				}
				userInfo.setCoachCards(resp.list);
				if (resp.list.size() == 0 && pageNumber > 1) {
					showToast("没有更多了");
				}
				if (cardAdapter.items.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
				if (resp.list.size() > 0) {
					pageNumber++;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonUtils.playExitAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
