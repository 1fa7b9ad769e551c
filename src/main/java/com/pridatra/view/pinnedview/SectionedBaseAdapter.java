package com.pridatra.view.pinnedview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表适配器：每组先一行组头，再是该组的各项。
 * 子类只需按(组, 组内位置)提供数据和视图，列表位置的换算在这里完成。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedSectionedHeaderAdapter {

	/**
	 * Both values must lie in [0, getViewTypeCount()), as ListView requires.
	 */
	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		// Each section adds its items plus one header row. Sections of 2 and 3 items give 7 rows:
		// 0 header, 1-2 items, 3 header, 4-6 items.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * For a header row the subclass receives position -1.
	 */
	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 组头行不可点击 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return !isSectionHeader(position);
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		return HEADER_VIEW_TYPE;
	}

	/** 列表位置所在的组；超出末尾时为最后一组 */
	@Override
	public final int getSectionForPosition(int position) {
		// Walks the sections on every call, so each lookup costs time in proportion to the section
		// count.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		// With no sections this still returns 0.
		return Math.max(0, getSectionCount() - 1);
	}

	/** 列表位置在组内的下标；组头行为 -1 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// With sections of 2 and 3 items, row 4 gives 4 - 3 - 1 = 0 and header row 3 gives
				// -1.
				return position - start - 1;
			}
			start = end;
		}
		// Only reached for positions past the last row.
		return -1;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			if (position == start) {
				return true;
			}
			// The position lies inside the previous section's items.
			if (position < start) {
				return false;
			}
			start += getCountForSection(i) + 1;
		}
		return false;
	}
}
