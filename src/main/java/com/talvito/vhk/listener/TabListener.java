/*
 * Keeps action-bar tabs and a ViewPager in step in one direction: a selected tab moves the pager
 * to the same position, so tab order must match page order.
 */
package com.talvito.vhk.listener;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

/**
 * Selecting an action-bar tab shows the pager page at the same position.
 */
public class TabListener implements ActionBar.TabListener {

	private ViewPager pager;

	public TabListener(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Reselecting does nothing, since the pager is already on that page.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
