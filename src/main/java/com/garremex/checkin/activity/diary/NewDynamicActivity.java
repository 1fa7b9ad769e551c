/*
 * Shows the coach's diary news feed in pages of 10, fetched as action 10122. Pull-down and
 * onResume ask for page 1. Pull-up sets loadingMore and asks for pageNumber + 1. onSuccess reads
 * that flag to choose between appending and advancing pageNumber, or resetting the list to page 1.
 * Both the back button and the back key finish with RESULT_OK.
 */
package com.garremex.checkin.activity.diary;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullRecycleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.DiaryNews;
import com.garremex.checkin.model.diary.DiaryNewsResp;

import java.util.ArrayList;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garremex.checkin.R;

/**
 * 新动态.
 */
public class NewDynamicActivity extends XBaseActivity {

    /**
     * Highest page currently shown; it advances only after a non-empty load-more reply.
     */
    int pageNumber = 1;

    //加载更多标示,用于复位页数
    boolean loadingMore;
    /**
     * Backing list shared by reference with the adapter, which reads it directly.
     */
    private ArrayList<DiaryNews> newsList = new ArrayList<DiaryNews>();
    private PullRecycleView pullRecycleView;
    private RecyclerView recyclerView;
    private DiaryNewsAdapter adapter;
    private LinearLayout emptyView;
    LayoutInflater inflater;

    /**
     * Built at field initialization so it is ready when initView registers it.
     */
    PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener =  new NewsRefreshListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dynamic);
        initView();
    }

    private void initView() {
        setOnClickListener(R.id.dynamic_back);

        emptyView = (LinearLayout) findViewById(R.id.dynamic_empty);

        // 创建列表
        inflater = LayoutInflater.from(this);
        pullRecycleView = (PullRecycleView) findViewById(R.id.dynamic_refresh_list);
        pullRecycleView.setOnRefreshListener(refreshListener);
        recyclerView = (RecyclerView) pullRecycleView.getRefreshableView();

        adapter = new DiaryNewsAdapter(this, newsList);
        recyclerView.setAdapter(adapter);
        // initView runs in onCreate, and onResume also asks for page 1 right after, so a fresh
        // start sends two page-1 requests.
        loadNews(pageNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNews(1);
    }

    /**
     * The pageNumber parameter shadows the field; the field changes only in onSuccess.
     */
    final void loadNews(int pageNumber) {
        // 请求网络
        initParam();
        mParams.put("v", "2.0.0");
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("pageNumber", pageNumber);
        mParams.put("pageSize", 10);
        sendRequest(10122, mParams, false);
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.dynamic_back: {
                // 返回
                setResult(RESULT_OK);
                finish();
                RopUtils.showOutAnim(this);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 完成刷新.
     */
    final void completeRefresh() {
        if (pullRecycleView != null) {
            pullRecycleView.onRefreshComplete();

        }
    }

    @Override
    public void onFailure(Throwable error, int action) {
        super.onFailure(error, action);
        completeRefresh();
        loadingMore = false;
    }

    @Override
    public void onSuccess(Object data, int action) {
        boolean isError = isFail(data);

        if (isError) {
            completeRefresh();
            loadingMore = false;
            return;
        }

        switch (action) {
            case 10122: {
                DiaryNewsResp resp = (DiaryNewsResp) data;
                completeRefresh();
                // A non-empty page is appended after a load-more, moving pageNumber from 1 to 2.
                // Otherwise it replaces the list and pageNumber resets to 1.
                if (resp != null && !resp.diaryNewsResponseList.isEmpty()) {
                    if (loadingMore) {
                        pageNumber++;
                        loadingMore = false;
                    } else {
                        pageNumber = 1;
                        newsList.clear();
                    }
                    if(resp.diaryNewsResponseList.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        pullRecycleView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        pullRecycleView.setVisibility(View.VISIBLE);
                    }

                    newsList.addAll(resp.diaryNewsResponseList);
                    adapter.setData(newsList);
                } else {
                    // An empty reply clears the list only for a refresh; an empty load-more keeps
                    // what is shown and only resets the flag.
                    if (!loadingMore) {
                        // 是下拉刷新
                        pageNumber = 1;
                        newsList.clear();
                        adapter.setData(newsList);
                    }
                    loadingMore = false;
                    showToast("没有更多内容");
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK before finishing, like the back button; super still receives the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            RopUtils.showOutAnim(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 新动态列表
     */
    static class DiaryNewsAdapter extends RecyclerView.Adapter<DiaryNewsAdapter.NewsHolder> {
        private final NewDynamicActivity activity;
        /**
         * Initially the activity's own newsList; setData may swap in another list and redraw.
         */
        private ArrayList<DiaryNews> items;

        DiaryNewsAdapter(NewDynamicActivity activity, ArrayList<DiaryNews> items) {
            this.activity = activity;
            this.items = items;
        }

        void setData(ArrayList<DiaryNews> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the activity's inflater, which initView sets before it creates this adapter.
            return new NewsHolder(activity.inflater.inflate(R.layout.diary_news_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NewsHolder holder, int position) {
            DiaryNews news = items.get(position);
            holder.content.setText(news.content);
            holder.time.setText(news.createTime);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class NewsHolder extends RecyclerView.ViewHolder {
            final TextView content;
            final TextView time;

            NewsHolder(View itemView) {
                super(itemView);
                content = (TextView) itemView.findViewById(R.id.news_content);
                time = (TextView) itemView.findViewById(R.id.news_time);
            }
        }
    }

    /**
     * 下拉刷新第一页，上拉加载下一页
     */
    static class NewsRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
        /**
         * Static class with an explicit activity reference; it sets loadingMore before each
         * request so onSuccess can tell which pull started it.
         */
        private final NewDynamicActivity activity;

        NewsRefreshListener(NewDynamicActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            activity.loadingMore = false;
            activity.loadNews(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            activity.loadingMore = true;
            activity.loadNews(activity.pageNumber + 1);
        }
    }
}
