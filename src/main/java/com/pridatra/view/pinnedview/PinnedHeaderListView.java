package com.pridatra.view.pinnedview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时把第一可见项所在组的组头固定画在顶部，下一组头顶上来时把它推上去
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Must implement PinnedSectionedHeaderAdapter, because setAdapter casts to it.
	 */
	private PinnedSectionedHeaderAdapter mAdapter;
	/**
	 * This view is never added as a child, so it is measured, laid out and drawn here by hand.
	 */
	private View mCurrentHeader;
	private int mCurrentSection = -1;
	/**
	 * Zero or negative: how far the pinned header is pushed up by the next section's header.
	 */
	private float mHeaderOffset;

	public PinnedHeaderListView(Context context) {
		super(context);
		// The list is its own scroll listener. Replacing it through setOnScrollListener stops the
		// pinned header from updating.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Reset so the old adapter's header view is not handed to the new adapter as convertView.
		mCurrentHeader = null;
		mCurrentSection = -1;
		// An adapter that is not a PinnedSectionedHeaderAdapter throws ClassCastException here.
		mAdapter = (PinnedSectionedHeaderAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentHeader = null;
			return;
		}
		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		// Rebuild only when the section changes. The old header goes back as convertView for
		// reuse.
		if (section != mCurrentSection || mCurrentHeader == null) {
			mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
			// The header takes the full list width and its own natural height. It is laid out at
			// 0,0 because no parent places it.
			mCurrentHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
			mCurrentSection = section;
		}
		mHeaderOffset = 0;
		int pinnedHeight = mCurrentHeader.getMeasuredHeight();
		for (int i = 0; i < visibleItemCount; i++) {
			View child = getChildAt(i);
			// Stops early when fewer children exist than visibleItemCount reports.
			if (child == null) {
				break;
			}
			// Child 0 is skipped because it belongs to the pinned section. Example: header height
			// 40 and next header top 25 give an offset of -15, so the pinned header's bottom meets
			// the next header.
			if (i > 0 && mAdapter.isSectionHeader(firstVisibleItem + i) && child.getTop() < pinnedHeight) {
				// 下一组的组头把固定组头推上去
				mHeaderOffset = child.getTop() - pinnedHeight;
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the header covers them.
		super.dispatchDraw(canvas);
		if (mCurrentHeader == null) {
			return;
		}
		int saveCount = canvas.save();
		// Translate before clipping so the clip band moves up with the header.
		canvas.translate(0, mHeaderOffset);
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
