package com.garremex.checkin.activity.diary;

import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新第一页，上拉加载下一页
 */
class NewsRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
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
