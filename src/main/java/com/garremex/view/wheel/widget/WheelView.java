package com.garremex.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garremex.view.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直显示适配器的各项，当前项在中间；上下拖动后停在最近的一项上，当前项改变时通知监听
 */
public class WheelView extends View {

	/**
	 * The wanted height is five rows, with the current item in the middle and two rows above and
	 * two below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter viewAdapter;
	/** 所有条目的视图，不挂到窗口上，只用于测量和绘制 */
	private LinearLayout itemsLayout;
	private int currentItem;
	private int itemHeight;
	/** 拖动中的偏移，向下为正 */
	private float scrollingOffset;
	private float lastTouchY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This layout is never attached to a window, so onMeasure and onLayout measure and place
		// it by hand.
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		itemsLayout.removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			itemsLayout.addView(adapter.getItem(i, null, itemsLayout));
		}
		// Clamps the current item when the new adapter is shorter. An empty adapter leaves 0.
		// Listeners are not notified here.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Missing adapter, out-of-range or unchanged index is ignored, so listeners fire only on a
		// real change.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	/** 第 index 项显示用的视图 */
	public View getItemView(int index) {
		return itemsLayout.getChildAt(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		itemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int count = itemsLayout.getChildCount();
		// Assumes equal-height rows. For example, 5 rows in a 200 px layout give 40 px each.
		itemHeight = count > 0 ? itemsLayout.getMeasuredHeight() / count : 0;
		int width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
		// resolveSize honors EXACTLY and AT_MOST parents, so five rows is only the desired height.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Measures again at the final width, since onMeasure may have used an UNSPECIFIED width.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight == 0) {
			return;
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// Puts the current item's top at centerTop. For example, with height 200, itemHeight 40
		// and item 3: 80 − 120 = −40, plus the drag offset.
		canvas.translate(0, centerTop - currentItem * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// Drawn after restore, so the two center lines stay fixed while the items move.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when disabled or empty, so they never reach views below.
		if (!isEnabled() || viewAdapter == null || itemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// 拖过整项时换当前项，两端不再越过
			int shift = (int) (scrollingOffset / itemHeight);
			int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - shift));
			// Subtracts only the moves actually applied, so at a clamped end the remainder is
			// reset below.
			scrollingOffset -= (currentItem - target) * itemHeight;
			setCurrentItem(target);
			if ((target == 0 && scrollingOffset > 0) || (target == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在最近的一项
			if (Math.abs(scrollingOffset) > itemHeight / 2) {
				setCurrentItem(currentItem + (scrollingOffset > 0 ? -1 : 1));
			}
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
