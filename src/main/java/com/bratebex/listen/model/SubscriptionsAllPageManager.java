/*
 * Builds the rows for the full subscribed-shows page: a sort row labelled with the current sort,
 * then one row per show in that sort's order. The chosen sort persists between calls, and each
 * getItems call builds a new list.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionsAllPageManager {

	private ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
	
	private Sort currentSort = Sort.NEW_ACTIVITY;

	public SubscriptionsAllPageManager() {
		
	}
	
	public ArrayList<PageItem> getItems() {
		AppLog.debug("updateItems()");

		final ArrayList<PageItem> items = new ArrayList<PageItem>();

		items.add(new PageItem(PageItemType.SORT, currentSort.getLanguageStringName()));
		List<ShowItem> shows = SubscriptionsManager.getInstance().getSubscribedShows(false);
		// Sorts the list from SubscriptionsManager in place before rows are made from it.
		Collections.sort(shows, currentSort.getComparator());
		for (ShowItem show : shows) {
			items.add(new PageItem(PageItemType.SHOW, show));
		}
		return items;
	}

	public void setCurrentSort(Sort sort) {
		this.currentSort = sort;
	}
}
