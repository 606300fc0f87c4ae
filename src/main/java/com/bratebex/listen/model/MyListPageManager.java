/*
 * Turns a list of audible items into page rows, with a divider after each item.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyListPageManager
{
	private ListenMainApplication app;

	/**
	 * ADDED until setCurrentSort is called.
	 */
	private Sort currentSort = Sort.ADDED;

	public MyListPageManager()
	{
		app = (ListenMainApplication) MainApplication.instance;
	}

	public ArrayList<PageItem> getItems(List<AudibleOnDemandItem> audibles, boolean isSubscriptionsManagement)
	{
		AppLog.debug("updateItems()");

		ArrayList<PageItem> items = new ArrayList<PageItem>();

		// Management mode adds a sort bar and sorts the caller's list in place, so two items give
		// five rows: the sort bar, then item and divider twice.
		if (isSubscriptionsManagement)
		{
			// add the sort bar
			items.add(new PageItem(PageItemType.SORT, currentSort.getLanguageStringName()));

			// sort all items
			Collections.sort(audibles, currentSort.getAudibleComparator());
		}

		// add the items
		for (AudibleOnDemandItem audible : audibles)
		{
			items.add(new PageItem(PageItemType.AUDIBLE, audible));
			items.add(new PageItem(PageItemType.DIVIDER));
		}

		return items;
	}

	public void setCurrentSort(Sort currentSort)
	{
		this.currentSort = currentSort;
	}
}
