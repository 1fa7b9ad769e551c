/*
 * Serves a fixed list of ready-made page views to a ViewPager. Each page is added to the container
 * when the pager instantiates it and removed when the pager destroys it. Every instantiation also
 * tells the owning DiaryFragment which page index was just built.
 */
package com.garremex.checkin.adapter.diary;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garremex.checkin.fragment.DiaryFragment;

import java.util.List;

/**
 * 日记本分页
 */
public class DiaryPageAdapter extends PagerAdapter {

	private List<View> pages;
	
	private DiaryFragment fragment;
	
	public DiaryPageAdapter(DiaryFragment fragment,List<View> pages) {
		this.fragment = fragment;
		this.pages = pages;
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position), 0);
		// Runs for every page the pager builds, and the pager also builds neighbouring pages ahead
		// of time, so the index passed here is not always the visible page.
		fragment.showPage(position);
		return pages.get(position);
	}
	
}
