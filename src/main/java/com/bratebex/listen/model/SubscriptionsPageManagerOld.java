/*
 * Builds subscription page rows from SubscriptionsManager: a filter header holding the
 * subscription count, a divider, then every audible followed by a divider. Two audibles, for
 * example, give six rows. getItems is empty until updateItems runs.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Observable;

public class SubscriptionsPageManagerOld extends Observable {

	private static final String TAG = SubscriptionsPageManagerOld.class.getSimpleName();
	private ArrayList<PageItem> items = new ArrayList<PageItem>();
	private ListenMainApplication app = (ListenMainApplication)MainApplication.instance;
	
	public SubscriptionsPageManagerOld() {
		
	}
	
	public ArrayList<PageItem> getItems() {
		return items;
	}

	public void updateItems() {
		// Assigning a new list leaves a list from an earlier getItems call unchanged.
		items = new ArrayList<PageItem>();
		
		items.add(new PageItem(PageItemType.SUBSCRIPTION_FILTER, SubscriptionsManager.getInstance().countSubscriptions()));
		items.add(new PageItem(PageItemType.DIVIDER));
		
		ArrayList<AudibleItem> audibles = SubscriptionsManager.getInstance().getAudibles();
		for(AudibleItem item : audibles) {
			
			ShowItem showItem = app.showsFeed.getShowItem(item.getShowId());
			// Each audible's show must be in showsFeed, and its title is copied onto the item.
			item.show = showItem.title;
			
			items.add(new PageItem(PageItemType.AUDIBLE, item));
			items.add(new PageItem(PageItemType.DIVIDER));
		}
	}
}
