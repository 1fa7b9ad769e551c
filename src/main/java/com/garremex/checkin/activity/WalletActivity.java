package com.garremex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.prefs.Preferences;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.model.money.MoneyCount;

public class WalletActivity extends XBaseActivity {

    private TextView balanceText;

    private TextView withdrawText;

    int pageNumber = 1;
    private final int pageSize = 10;
    private PullToRefreshListView refreshList;
    private ListView contentList;

    private View loadingView;
    ImageView loadingIcon;
    private final int cashRequestCode = 1000;
    private boolean withdrawn;
    com.handmark.pulltorefresh.library.l<ListView> refreshListener = new WalletRefreshListener(this);
    private WalletAdapter adapter;
    private String minWithdraw;


    //实现处理消息的Handler对象
    private Handler handler = new WalletHandler(this);

    public WalletActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Preferences.getBoolean("first_start_wallet", true)) {
            handler.postDelayed(new FirstStartRunnable(this), 500);
        }
    }

    private void initView() {
        bindClickListener(R.id.back_button);
        bindClickListener(R.id.withdraw_button);
        bindClickListener(R.id.help_text);
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        loadingView = findViewById(R.id.loading_layout_padding);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.loading_rotate));
        contentList = (ListView) refreshList.getRefreshableView();
        adapter = new WalletAdapter(this, this);
        contentList.addHeaderView(createHeaderView());
        contentList.setAdapter(adapter);
        refreshList.setOnRefreshListener(refreshListener);
        if (CommonUtils.isNetworkAvailable((Context) this)) {
            loadingView.setVisibility(View.VISIBLE);
            requestBalance();
        } else {
            loadingView.setVisibility(View.GONE);
            showToast("网络不可用");
        }
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_wallet_balance, null);
        balanceText = (TextView) headerView.findViewById(R.id.balance_text);
        withdrawText = (TextView) headerView.findViewById(R.id.withdraw_text);

        return headerView;
    }


    public void onViewClicked(int viewId) {
        super.onViewClicked(viewId);
        switch (viewId) {
            case R.id.back_button:
                if (withdrawn) {
                    Intent result = new Intent();
                    result.putExtra("update", true);
                    setResult(RESULT_OK, result);
                } else {
                    setResult(RESULT_OK);
                }

                finish();
                CommonUtils.exitTransition(this);
                break;
            case R.id.help_text:
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("type", "cash_help");
                startActivity(intent);
                break;
            case R.id.withdraw_button:

                if (minWithdraw != null) {
                    Intent intent1 = new Intent(this, CashActivity.class);
                    intent1.putExtra("min_with_draw", minWithdraw);
                    startActivityForResult(intent1, cashRequestCode);
                    CommonUtils.enterTransition(this);
                }

                break;
        }
    }

    final void finishRefresh() {
        if (refreshList != null) {
            refreshList.onRefreshComplete();
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(0,750);
        }
    }

    private void loadDelayed() {
        handler.postDelayed(new LoadBalanceRunnable(this), 500);

    }



    final void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
            loadingView.startAnimation(a);
            a.setAnimationListener(new AnimationEndListener(this));

        }
    }
    final void requestBalance() {
        showLoading();
        params.put("v", "2.0.0");
        params.put("coachId", UserSession.getCoachId());
        params.put("sessionId", UserSession.getSessionId());
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        request(101, params, false);
    }

    @Override
    public void onError(Throwable error, int requestCode) {
        super.onError(error, requestCode);
        finishRefresh();
    }

    @Override
    public void onResponse(Object responseObject, int requestCode) {
        super.onResponse(responseObject, requestCode);
        loadDelayed();
        if (!checkResponse(responseObject)) {
            switch (requestCode) {
                case 101:
                    MoneyCount moneyCount = (MoneyCount) responseObject;
                    balanceText.setText(moneyCount.balance);
                    withdrawText.setVisibility(View.VISIBLE);
                    minWithdraw = moneyCount.minWithdraw;
                    if (pageNumber == 1) {
                        adapter.setItems(moneyCount.transactionList);
                        if (moneyCount.transactionList.size() > 0) {
                            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                    } else {

                        adapter.items.addAll(moneyCount.transactionList);
                        adapter.notifyDataSetChanged();
                        if (moneyCount.transactionList.size() == 0) {
                            showToast("没有更多了");
                        }
                    }
                    if (moneyCount.transactionList.size() > 0) {
                        pageNumber++;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case cashRequestCode:
                    withdrawn = true;
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawn) {
                Intent result = new Intent();
                result.putExtra("update", true);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_OK);
                finish();
            }
            CommonUtils.exitTransition(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
