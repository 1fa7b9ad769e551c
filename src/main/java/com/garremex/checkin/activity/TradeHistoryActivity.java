/*
 * Shows the transaction history ten rows per page in an XListView. getHistory sends request 100
 * for the page in mPageNumber. onSuccess replaces the rows on page 1 or appends them on later
 * pages, advances mPageNumber, and keeps load-more on only while full pages of 10 arrive.
 * Pull-to-refresh restarts at page 1, while load-more, or scrolling to the bottom while idle,
 * fetches the next page. Each response stops both loading indicators.
 */
package com.garremex.checkin.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.money.BussinessEntity;
import com.garremex.checkin.model.money.TradeHistoryResp;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/********************************************************
 * <p/>
 * 类描述:交易记录
 * <p/>
 * <p/>
 ********************************************************/
public class TradeHistoryActivity extends XBaseActivity {
    XListView mListView;
    ListAdapter mListAdapter;
    ArrayMap<String, ArrayList<BussinessEntity>> mDatas;
    /**
     * Next page to request, counted from 1; advanced after each successful response and reset to 1
     * on refresh.
     */
    private int mPageNumber = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.layout_trade_history);
        mListView = (XListView) findViewById(R.id.list_trade);
        mListAdapter = new ListAdapter(TradeHistoryActivity.this);
        // Load-more stays off until a first page of full size arrives.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(refreshListener);
        mListView.setOnScrollListener(scrollListener);
        mListView.setAdapter(mListAdapter);
        this.setOnClickListener(R.id.btn_back);
        mPageNumber = 1;
        getHistory();

    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Once scrolling stops with the last row visible, load-more starts by itself, but only
            // while the last response was a full page.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                // 判断是否滚动到底部
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if(mListView.getPullLoadEnable()) {
                        mListView.startLoadMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

    };

    /**
     *  设置XListView的刷新事件
     **/
    XListView.IXListViewListener refreshListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Without network the pull indicators are stopped at once and no request is sent.
            if (!RopUtils.isNetEnabled(TradeHistoryActivity.this)) {
                resetListView();
                showToast("网络不可用");
            } else {
                mPageNumber = 1;
                onEvent(StatisticKey.EVENT_DIARYLIST_PULLDOWN);
                getHistory();
            }
        }

        @Override
        public void onLoadMore() {
            if (!RopUtils.isNetEnabled(TradeHistoryActivity.this)) {
                resetListView();
                showToast("网络不可用");
            } else {
                // The page number is not reset: the previous response already advanced
                // mPageNumber, so this fetches the following page.
                getHistory();
            }
        }

    };


    private void resetListView() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        if (id == R.id.btn_back) {
            this.finish();
            RopUtils.showOutAnim(this);
        }
    }
    private void  getHistory(){
        initParam();
        mParams.put("v", "4.0");
        // The page size sent here must match the literal 10 tested in onSuccess, where a shorter
        // page means there is no more data.
        mParams.put("pageSize", "10");
        mParams.put("pageNumber", mPageNumber);
        sendRequest(100, mParams, false);
    }
    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        // Stops the refresh and load-more indicators for every response type, before the data is
        // checked.
        resetListView();
        super.onSuccess(obj, reqType);
        if (reqType == 100) {
            TradeHistoryResp resp=(TradeHistoryResp)obj;
            // Example: page 1 returns 10 rows, so load-more turns on and the page becomes 2; page
            // 2 returns 4 rows, which are appended, load-more turns off, and the page becomes 3.
            if(mPageNumber == 1) {
                mListAdapter.setData(resp.transactionList);
                if (resp.transactionList.size() == 10) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            } else {
                mListAdapter.addAll(resp.transactionList);
                if (resp.transactionList.size() != 10) {
                    mListView.setPullLoadEnable(false);
                }
            }
            // Refresh sets this back to 1 before requesting again.
            mPageNumber++;
        }
    }

    private void proccessListData(ArrayList<BussinessEntity> list) {
        mListAdapter.setData(list);
    }

    class ListAdapter extends BaseListAdapter<BussinessEntity> {

        public ListAdapter(Context context) {
            super(context);
        }
        /**
         * Appends another page to the rows already held and redraws the list.
         */
        public void addAll(ArrayList<BussinessEntity> list) {
            mListData.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BussinessEntity entity = (BussinessEntity) this.getItem(position);
            Item item;
            if (view == null) {
                view = LayoutInflater.from(TradeHistoryActivity.this).inflate(R.layout.item_trade, null);
                item = new Item();
                item.txtDesc = (TextView) view.findViewById(R.id.txt_desc);
                item.txtMoney = (TextView) view.findViewById(R.id.txt_money);
                item.txtTime = (TextView) view.findViewById(R.id.txt_time);
                view.setTag(item);
            } else {
                item = (Item) view.getTag();
            }

            // The amount uses the Impact typeface loaded from the app's assets.
            Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
            item.txtMoney.setTypeface(fontFace);
            item.txtDesc.setText(entity.content);
            item.txtMoney.setTextColor(getColor(entity.type));
            // Type 0 amounts get a plus sign and orange text; every other type gets a minus sign
            // and grey text, replacing the colour set just above.
            if(entity.type==0){
                item.txtMoney.setText("+"+entity.balance);
                item.txtMoney.setTextColor(Color.rgb(255, 138, 0));
            }
            else{
                item.txtMoney.setText("-"+entity.balance);
                item.txtMoney.setTextColor(Color.rgb(153, 153, 153));
            }

            // The time is shown with DateUtil's MMDD_HHMM pattern.
            item.txtTime.setText(DateUtil.formatDate(entity.createTime, DateUtil.DateFormat.MMDD_HHMM));
            return view;
        }

        int getColor(int type) {
            return type > 0 ? 0xff333333 : 0xff00b8ee;
        }

        class Item {
            TextView txtDesc;
            TextView txtMoney;
            TextView txtTime;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the exit animation, and the event is still passed on
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            RopUtils.showOutAnim(this);
        }

        return super.onKeyDown(keyCode, event);
    }
}
