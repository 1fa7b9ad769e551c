/*
 * Stand-in for com.handmark.pulltorefresh.library.PullRecycleView (a RecyclerView variant of Chris Banes'
 * Android-PullToRefresh, not on Maven Central): PullToRefreshBase around a RecyclerView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullRecycleView extends PullToRefreshBase<RecyclerView> {

	public PullRecycleView(Context context) {
		super(context);
	}

	public PullRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		RecyclerView rv = new RecyclerView(context, attrs);
		rv.setLayoutManager(new LinearLayoutManager(context));
		return rv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		RecyclerView rv = getRefreshableView();
		return rv.getChildCount() == 0 || rv.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		RecyclerView rv = getRefreshableView();
		return rv.getChildCount() == 0 || rv.getChildAt(rv.getChildCount() - 1).getBottom() <= rv.getHeight();
	}
}
