/*
 * Rebuilds the row list for the now-playing page from an audibles feed. It passes the current
 * on-demand entry and a cap of four items to the feed, and falls back to a loading row while the
 * feed is not loaded. It reads the playlist and the feature flags from the application singleton.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

public class NowPlayingPageManager {

	private static final int MAX_ITEMS = 4;
	private ListenMainApplication app;
	private ArrayList<PageItem> items;

	public NowPlayingPageManager() {
		items = new ArrayList<PageItem>();
		// Needs MainApplication.instance to be set and to be a ListenMainApplication before
		// construction, or the cast fails.
		app = (ListenMainApplication)MainApplication.instance;
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Returns the live list, which updateItems and clearItems change in place.
	 */
	public ArrayList<PageItem> getItems() {
		return items;
	}

	public void updateItems(AudiblesFeed feed, String path) {
		AppLog.debug("AUD updateItems()");
		
		// Stays null when the playlist is empty; otherwise it is taken at playlistIndex, which
		// must be in range.
		AudibleOnDemandItem onDemand = null;
		if (app.onDemandPlaylist.size() != 0) {
			onDemand = (AudibleOnDemandItem)app.onDemandPlaylist.get(app.playlistIndex);
		}
		
		// Clears the list first, so each call replaces the rows instead of adding to them.
		items.clear();
		if (feed.isLoaded()) {
			//===================================== AUDIBLES ===============================
			ArrayList<AudibleItem> audibles = feed.getAudibles(onDemand, MAX_ITEMS, path);
			AppLog.debug("AUD audibles.size(): " + audibles.size());
			// A loaded feed with no audibles leaves the list empty.
			if (audibles.size() > 0) {
				for (AudibleItem audible : audibles) {
					AppLog.debug("AUD PageItemType.AUDIBLE");
					// Add a large divider for the first item to separate from other content
					if(items.size()==0) {
						items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
						
						if(app.shouldShowAudioPreview()&&app.isAppLoginEnabled()) {
							items.add(new PageItem(PageItemType.SIGN_IN_BUTTON,app.getLocalizedString("audibles_sign_in_button")));
						}
					}else{
						items.add(new PageItem(PageItemType.LARGE_DIVIDER));
					}

					items.add(new PageItem(PageItemType.AUDIBLE, audible));
				}

				// Shows "view all" only when the feed filled the cap. For example, 4 results add
				// the button and 3 results do not.
				if (audibles.size() == MAX_ITEMS) {
					AppLog.debug("AUD PageItemType.VIEW_ALL_BUTTON");
					items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
					items.add(new PageItem(PageItemType.VIEW_ALL_BUTTON, app.getLocalizedString("now_playing_view_all")));
					items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
				}
			}
		} else {
			AppLog.debug("AUD PageItemType.LOADING");
			// SHOW SPINNER
			items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
			items.add(new PageItem(PageItemType.LOADING_RELATED, app.getLocalizedString("now_playing_loading_related")));
		}
	}
}
