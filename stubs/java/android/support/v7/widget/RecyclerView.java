/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not on Maven Central; it needs a
 * newer support-v4 than r7). A LinearLayout that shows every item of its adapter: on setAdapter,
 * setLayoutManager and notifyDataSetChanged it creates (or reuses, per view type) a view holder per item,
 * binds it and adds its itemView; holders no longer needed are handed to Adapter.onViewRecycled.
 * No scrolling or animations.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclerView extends LinearLayout {

	private Adapter mAdapter;

	private LayoutManager mLayout;

	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null)
			mLayout.mRecyclerView = null;
		mLayout = layout;
		if (layout != null)
			layout.mRecyclerView = this;
		populate();
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mObservers.remove(this);
			recycle(mHolders);
			mHolders.clear();
		}
		mAdapter = adapter;
		if (adapter != null)
			adapter.mObservers.add(this);
		populate();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	@SuppressWarnings("unchecked")
	void populate() {
		if (mLayout != null)
			setOrientation(mLayout.orientation() == OrientationHelper.HORIZONTAL ? HORIZONTAL : VERTICAL);
		removeAllViews();
		List<ViewHolder> old = new ArrayList<ViewHolder>(mHolders);
		mHolders.clear();
		int count = mAdapter == null ? 0 : mAdapter.getItemCount();
		boolean reverse = mLayout != null && mLayout.reverseLayout();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			ViewHolder holder = null;
			for (Iterator<ViewHolder> it = old.iterator(); it.hasNext();) {
				ViewHolder h = it.next();
				if (h.mItemViewType == type) {
					holder = h;
					it.remove();
					break;
				}
			}
			if (holder == null) {
				holder = mAdapter.onCreateViewHolder(this, type);
				holder.mItemViewType = type;
			}
			holder.mPosition = i;
			mAdapter.onBindViewHolder(holder, i);
			if (holder.itemView.getParent() != null)
				((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
			addView(holder.itemView, reverse ? 0 : getChildCount());
			mHolders.add(holder);
		}
		recycle(old);
	}

	@SuppressWarnings("unchecked")
	private void recycle(List<ViewHolder> holders) {
		for (ViewHolder h : holders) {
			h.mPosition = -1;
			mAdapter.onViewRecycled(h);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		final List<RecyclerView> mObservers = new ArrayList<RecyclerView>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public void onViewRecycled(VH holder) {
		}

		/**
		 * Rebuilds and rebinds every item view at once, whereas RecyclerView's own call only
		 * requests a layout and binds the visible items later.
		 */
		public final void notifyDataSetChanged() {
			for (RecyclerView rv : new ArrayList<RecyclerView>(mObservers))
				rv.populate();
		}
	}

	public abstract static class ViewHolder {

		public final View itemView;

		int mPosition = -1;

		int mItemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null)
				throw new IllegalArgumentException("itemView may not be null");
			this.itemView = itemView;
		}

		public final int getPosition() {
			return mPosition;
		}

		public final int getItemViewType() {
			return mItemViewType;
		}
	}

	public abstract static class LayoutManager {

		RecyclerView mRecyclerView;

		abstract int orientation();

		abstract boolean reverseLayout();

		/**
		 * Repopulates at once, whereas RecyclerView's LayoutManager only schedules a layout pass.
		 */
		public void requestLayout() {
			if (mRecyclerView != null)
				mRecyclerView.populate();
		}
	}
}
