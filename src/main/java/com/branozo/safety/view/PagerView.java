/*
 * Supplies a ViewPager with a fixed list of prebuilt views, one page each. instantiateItem adds
 * the page's view to the pager and returns that same view as the page key, so isViewFromObject can
 * compare by identity. destroyItem removes the view again.
 */
package com.branozo.safety.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager 的适配器，每页是给定的一个 View
 */
public class PagerView extends PagerAdapter {

	private List<View> pageViews;

	public PagerView(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}
}
