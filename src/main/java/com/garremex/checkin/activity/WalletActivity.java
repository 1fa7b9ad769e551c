/*
 * Shows the wallet balance and a paged transaction history in a pull-to-refresh list, with the
 * balance in a list header. Each call to requestBalance sends request 101 for page pageNumber. A
 * reply for page 1 replaces the list, later pages append to it, and pageNumber advances only when
 * the reply has items. After each reply, a 500 ms LoadBalanceRunnable calls finishRefresh, which
 * ends the pull gesture and, while the loading overlay shows, has WalletHandler slide the overlay
 * out 750 ms later. Withdrawing opens CashActivity with the minimum amount, and a RESULT_OK from
 * it makes the back button return an "update" extra. The nested helper classes each hold this
 * activity and call back into its package-visible members.
 */
package com.garremex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.diary.WebViewCommonActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.money.BussinessEntity;
import com.garremex.checkin.model.money.MoneyCount;
import com.pridatra.base.BaseListAdapter;

public class WalletActivity extends XBaseActivity {

    private TextView balanceText;

    private TextView withdrawText;

    /**
     * Next page to request, counted from 1. Pull-down resets it to 1, and onSuccess advances it
     * after a non-empty page.
     */
    int pageNumber = 1;
    private final int pageSize = 10;
    private PullToRefreshListView refreshList;
    private ListView contentList;

    private View loadingView;
    ImageView loadingIcon;
    /**
     * Request code used for CashActivity, matched again in onActivityResult.
     */
    private final int cashRequestCode = 1000;
    /**
     * Set once CashActivity returns RESULT_OK; it makes the back button attach "update" = true to
     * the result.
     */
    private boolean withdrawn;
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new WalletRefreshListener(this);
    private WalletAdapter adapter;
    /**
     * Null until the first successful balance reply, so the withdraw button does nothing before
     * that.
     */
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
        // The tip shows once: the flag stays true until FirstStartRunnable runs after 500 ms and
        // clears it.
        if (SharedPreferencesMgr.getBoolean("first_start_wallet", true)) {
            handler.postDelayed(new FirstStartRunnable(this), 500);
        }
    }

    private void initView() {
        setOnClickListener(R.id.back_button);
        setOnClickListener(R.id.withdraw_button);
        setOnClickListener(R.id.help_text);
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        loadingView = findViewById(R.id.loading_layout_padding);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.loading_rotate));
        contentList = (ListView) refreshList.getRefreshableView();
        adapter = new WalletAdapter(this, this);
        // The header is added before setAdapter, which older Android versions require. It takes
        // list position 0, ahead of the adapter rows.
        contentList.addHeaderView(createHeaderView());
        contentList.setAdapter(adapter);
        refreshList.setOnRefreshListener(refreshListener);
        // Without a network, the overlay is hidden at once and no request is sent, so the list
        // stays empty until a pull gesture.
        if (RopUtils.isNetEnabled((Context) this)) {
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


    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.back_button:
                // Callers can read the "update" extra to learn that a withdrawal happened during
                // this visit.
                if (withdrawn) {
                    Intent result = new Intent();
                    result.putExtra("update", true);
                    setResult(RESULT_OK, result);
                } else {
                    setResult(RESULT_OK);
                }

                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.help_text:
                Intent intent = new Intent(this, WebViewCommonActivity.class);
                intent.putExtra("type", "cash_help");
                startActivity(intent);
                break;
            case R.id.withdraw_button:

                if (minWithdraw != null) {
                    Intent intent1 = new Intent(this, CashActivity.class);
                    intent1.putExtra("min_with_draw", minWithdraw);
                    // The reply comes back in onActivityResult under cashRequestCode.
                    startActivityForResult(intent1, cashRequestCode);
                    RopUtils.showInAnim(this);
                }

                break;
        }
    }

    /**
     * Called after a 500 ms delay on success and directly on failure. The overlay check means
     * hideLoading is queued only while the overlay is still showing.
     */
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



    /**
     * The view is set to GONE before the slide-out starts. AnimationEndListener sets GONE again
     * when the animation ends, so the overlay stays hidden afterwards.
     */
    final void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
            loadingView.startAnimation(a);
            a.setAnimationListener(new AnimationEndListener(this));

        }
    }
    /**
     * The parameters are rebuilt on every call, so each request carries the current pageNumber.
     * For example, after page 1 returns 10 items, the next pull-up asks for page 2.
     */
    final void requestBalance() {
        mParams.put("v", "2.0.0");
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("pageNumber", pageNumber);
        mParams.put("pageSize", pageSize);
        sendRequest(101, mParams, true);
    }

    @Override
    public void onFailure(Throwable error, int requestCode) {
        super.onFailure(error, requestCode);
        finishRefresh();
    }

    @Override
    public void onSuccess(Object responseObject, int requestCode) {
        super.onSuccess(responseObject, requestCode);
        // Scheduled before the isFail check, so the refresh indicator and overlay are cleared even
        // when the server rejects the request.
        loadDelayed();
        if (!isFail(responseObject)) {
            switch (requestCode) {
                case 101:
                    MoneyCount moneyCount = (MoneyCount) responseObject;
                    balanceText.setText(moneyCount.balance);
                    withdrawText.setVisibility(View.VISIBLE);
                    minWithdraw = moneyCount.minWithdraw;
                    // Pull-up loading is enabled only once the first page has items. An empty
                    // first page leaves the list in its layout's mode.
                    if (pageNumber == 1) {
                        adapter.setData(moneyCount.transactionList);
                        if (moneyCount.transactionList.size() > 0) {
                            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                    } else {

                        // Rows are appended straight to the adapter's list and then redrawn. A
                        // page with no items adds nothing and shows the "no more" toast.
                        adapter.mListData.addAll(moneyCount.transactionList);
                        adapter.notifyDataSetChanged();
                        if (moneyCount.transactionList.size() == 0) {
                            showToast("没有更多了");
                        }
                    }
                    // An empty page leaves pageNumber unchanged, so another pull-up asks for the
                    // same page again. For example, if page 2 comes back empty, pageNumber stays
                    // 2.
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
        // Only RESULT_OK from CashActivity counts as a withdrawal; a cancel leaves withdrawn
        // unchanged.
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
            // Mirrors the back button: "update" = true is attached only after a withdrawal.
            if (withdrawn) {
                Intent result = new Intent();
                result.putExtra("update", true);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_OK);
                finish();
            }
            RopUtils.showOutAnim(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 交易记录：内容和金额 */
    static class WalletAdapter extends BaseListAdapter<BussinessEntity> {

        WalletAdapter(WalletActivity activity, WalletActivity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView as a plain TextView when one is given, and otherwise builds a new
            // one.
            TextView tradeText = convertView == null ? new TextView(mContext) : (TextView) convertView;
            BussinessEntity trade = getItem(position);
            // Shows the content and the amount separated by two spaces.
            tradeText.setText(trade.content + "  " + trade.balance);
            return tradeText;
        }
    }

    /** 下拉刷新第一页，上拉加载下一页 */
    static class WalletRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private final WalletActivity activity;

        WalletRefreshListener(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to page 1 makes onSuccess replace the list rather than append to it.
            activity.pageNumber = 1;
            activity.requestBalance();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Asks for the current pageNumber, which is already one past the last page that had
            // items.
            activity.requestBalance();
        }
    }

    /** 0：收起加载层 */
    static class WalletHandler extends Handler {
        private final WalletActivity activity;

        WalletHandler(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores msg.what; finishRefresh sends only message 0.
            activity.hideLoading();
        }
    }

    /** 第一次进钱包：提示一次提现入口 */
    static class FirstStartRunnable implements Runnable {
        private final WalletActivity activity;

        FirstStartRunnable(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            SharedPreferencesMgr.setBoolean("first_start_wallet", false);
            activity.showToast("点击“提现”可把余额提到银行卡");
        }
    }

    /** 结束刷新 */
    static class LoadBalanceRunnable implements Runnable {
        private final WalletActivity activity;

        LoadBalanceRunnable(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.finishRefresh();
        }
    }

    /** 加载层收起动画结束 */
    static class AnimationEndListener implements AnimationListener {
        private final WalletActivity activity;

        AnimationEndListener(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Keeps the overlay GONE after the slide-out finishes.
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
