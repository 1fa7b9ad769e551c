/*
 * Adapter contract for a list with section headers: it maps positions to sections and supplies
 * header views and their view types.
 */
package com.pridatra.view.pinnedview;

import android.view.View;
import android.view.ViewGroup;

public interface PinnedSectionedHeaderAdapter {
	boolean isSectionHeader(int position);
	View getSectionHeaderView(int section, View convertView, ViewGroup parent);
	int getSectionHeaderViewType(int section);
	int getSectionForPosition(int position);
	int getCount();
	
}
