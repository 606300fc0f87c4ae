/*
 * Builds the home page item list for the aggregator variant, overriding the base class's order.
 * updateItems clears the shared items list and appends promos, an optional featured video, the
 * featured stations, a premium banner, livestream videos, continue listening, highlighted
 * podcasts, ads and recommended blocks, and ends with a large divider. getItems returns that same
 * list, so readers see the result of the last build.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

public class HomeAggregatorPageManager extends HomePageManager {

	// --------------------- Implementation ---------------------
	
	public HomeAggregatorPageManager() {
		super();
		
		// Sets app again to the same application instance the base constructor already stored.
		app = ((ListenMainApplication) MainApplication.instance);		
	}

	@Override
	public ArrayList<PageItem> getItems() {
		
		return items;
	}
	
	@Override
	public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> blocks) {
	
		// The list is rebuilt from empty on each call, so items from earlier calls never linger.
		items.clear();
		
		if (promoBlocks != null && promoBlocks.size() > 0) {
			
			// A single promo is shown alone; two or more are nested in one PROMO_TOP_LIST item.
			if (promoBlocks.size() == 1) {
				
				items.add(new PageItem(PageItemType.PROMO_TOP, promoBlocks.get(0)));
				
			} else {
				
				ArrayList<PageItem> promoItems = new ArrayList<PageItem>();
				
				for (BlockItem block : promoBlocks) {
					
					promoItems.add(new PageItem(PageItemType.PROMO_TOP, block));
				}
				
				items.add(new PageItem(PageItemType.PROMO_TOP_LIST, promoItems, false));
			}
		}
		
		// add video events
		boolean videoAdded = false;
		if (VideoManager.getInstance().isEnabled()) {
			if (VideoManager.getInstance().hasFirstFeaturedEvent(true)) {
				
				items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("video_watch_live")));	
				items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
				
				// Records that a video title is already shown, so later video sections add a
				// divider or skip their own title.
				videoAdded = true;
			}
		}
		
		String homeFeaturedStationsHeader = app.getLocalizedString("home_featured_stations_header");
		String homeAllStationsButton = app.getLocalizedString("home_all_stations_button");
		// Stations here get a LISTEN_LIVE header carrying both the section title and the
		// all-stations button text, where the base class uses a plain TITLE.
		items.add(new PageItem(PageItemType.LISTEN_LIVE, homeFeaturedStationsHeader, homeAllStationsButton));

		for (StationListItem item : stations) {
			
			// Premium stations are left out unless premium is enabled; stations must be non-null
			// because it is iterated directly.
			if (item.isPremium() && !app.isPremiumEnabled())
				continue;
			
			items.add(new PageItem(PageItemType.STATION, item));
		}

		String promoInfo = app.getLocalizedString("premium_promo_info");
		if (app.isPremiumHomeBannerEnabled()) {

			items.add(new PageItem(PageItemType.PROMO_PREMIUM, promoInfo));
		}

		if (VideoManager.getInstance().isEnabled()) {
			
			if (!videoAdded) {
				
				if (VideoManager.getInstance().hasFirstFeaturedEvent(false)) {
					
					items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("video_watch_live")));
					items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
					
					videoAdded = true;					
				}				
			}

			if (VideoManager.getInstance().hasLivestreamEvents()) {
				
				// With exactly one livestream it is shown as a single event; with more, the whole
				// list goes in one VIDEO_EVENT_LIST item.
				if (VideoManager.getInstance().totalLivestreamEvents() == 1) {
					
					if (!videoAdded) {
						
						items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("video_watch_live")));	
						
					} else {
						
						items.add(new PageItem(PageItemType.LARGE_DIVIDER));
					}
	
					items.add(new PageItem(PageItemType.VIDEO_EVENT, (VideoEventItem) VideoManager.getInstance().getLivestreamEvents().get(0)));
					
				} else {
				
					if (!videoAdded) {
						
						items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLocalizedString("video_watch_live")));	
					
					}
					
					items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, VideoManager.getInstance().getLivestreamEvents()));
				}
			}
		}
		
		// Unlike the base class, this does not require a logged-in user or available shows.
		if (ListeningManager.getInstance().containsAudibles())
			items.add(new PageItem(PageItemType.CONTINUE_LISTENING));
		
		// add highlighted podcasts
		ArrayList<ShowItem> podcasts = app.showsFeed.getHighlightedPodcasts();
		if (podcasts != null && podcasts.size() > 0) {
			
			String featuredAodHeader = app.getLocalizedString("home_featured_aod_header");
			items.add(new PageItem(PageItemType.TITLE, featuredAodHeader));
			
			ArrayList<PageItem> podcastItems = new ArrayList<PageItem>();
			for (ShowItem item : podcasts) {
								
				podcastItems.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, item, 2));
			}
			// The divider is the last entry inside the podcast list item, not a top-level item.
			podcastItems.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
			items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, podcastItems, false));
			
		}
		
		// force an ad if none returned.
		if (blocks == null || blocks.size() == 0) {
			// With no recommended blocks, a standalone ad is added if an ad ID exists.
			if (app.hasDfpAndroidId()) {
				
				items.add(new PageItem(PageItemType.AD_NO_BLOCKS, app.getDfpAndroidId()));
			}
		}
		
		if (blocks != null && blocks.size() > 0) {
			
			String recommendsHeader = app.getLocalizedString("home_recommends_header").replace("#STATION#", app.getBrandName());
			items.add(new PageItem(PageItemType.TITLE, recommendsHeader));				
			
			for (int i = 0; i < blocks.size(); i++) {
									
				// add the DoubleClick ad
				if (app.hasDfpAndroidId()) {

					// For example, with 5 blocks the ad goes before index 3; with 2 or 3 blocks it
					// goes before index 1; with 1 block the loop never reaches index 1, so no ad
					// is added.
					if (blocks.size() >= HomePageManager.AD_LONG_LIST_MIN && i == HomePageManager.AD_LONG_LIST_IDX) {					
						
						items.add(new PageItem(PageItemType.AD, app.getDfpAndroidId()));

					} else if (blocks.size() >= HomePageManager.AD_SHORT_LIST_MIN && blocks.size() < HomePageManager.AD_LONG_LIST_MIN && i == HomePageManager.AD_SHORT_LIST_IDX) {					
						
						// short list of recommends
						items.add(new PageItem(PageItemType.AD, app.getDfpAndroidId()));
					}
				}

				BlockItem block = blocks.get(i);
				
				// Each block supplies its own page item type.
				items.add(new PageItem(block.getType(), block));
			}
		}

		// add bottom divider
		items.add(new PageItem(PageItemType.LARGE_DIVIDER));		
	}
}
