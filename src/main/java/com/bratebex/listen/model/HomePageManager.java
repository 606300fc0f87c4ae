/*
 * Builds the ordered list of page items the home screen shows, from stations, promo blocks and
 * recommended blocks plus app and video state. updateItems clears the public items list and
 * appends, in order: top promos, a featured video, a titled station list, a premium banner,
 * livestream videos, a no-blocks ad, continue listening, and recommended blocks with ads placed
 * among them. getItems returns that live list. The ad placement constants are also read by the
 * aggregator subclass.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

public class HomePageManager {

	// --------------------- Constants ---------------------
	
	public static final int AD_LONG_LIST_MIN = 4;
	/**
	 * An ad goes before the block at this index when there are at least AD_LONG_LIST_MIN blocks.
	 */
	public static final int AD_LONG_LIST_IDX = 3;
	
	/**
	 * Lists from AD_SHORT_LIST_MIN up to one below AD_LONG_LIST_MIN blocks get their ad before
	 * index AD_SHORT_LIST_IDX.
	 */
	public static final int AD_SHORT_LIST_MIN = 1;
	public static final int AD_SHORT_LIST_IDX = 1;
	
	// --------------------- Instance variables ---------------------

	public ArrayList<PageItem> items = new ArrayList<PageItem>();
	
	/**
	 * Set from the global application instance at construction; every build step reads localized
	 * strings and feature flags from it.
	 */
	public ListenMainApplication app;
	
	// --------------------- Implementation ---------------------
	
	public HomePageManager() {
		super();
		
		app = ((ListenMainApplication) MainApplication.instance);		
	}

	public ArrayList<PageItem> getItems() {
		
		return items;
	}
	
	public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> blocks) {
	
		items.clear();
		
		if (promoBlocks != null && promoBlocks.size() > 0) {
			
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
			// A featured video found here goes above the stations; otherwise the video section
			// below the stations checks again, passing false.
			if (VideoManager.getInstance().hasFirstFeaturedEvent(true)) {
				
				items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("video_watch_live")));	
				items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
				
				videoAdded = true;
			}
		}
						
		items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("home_header")));

		for (StationListItem item : stations) {
			
			if (item.isPremium() && !app.isPremiumEnabled())
				continue;
			
			items.add(new PageItem(PageItemType.STATION, item));
		}

		if (app.isPremiumHomeBannerEnabled()) {
			
			if (app.isAggregatorApp()) {

				String promoInfo = app.getLocalizedString("premium_promo_info");
				items.add(new PageItem(PageItemType.PROMO_PREMIUM, promoInfo));
				
			} else {
				
				// Non-aggregator apps put the brand name in place of #BRAND# in the banner text.
				String promoInfo = app.getLocalizedString("premium_promo_brand_info").replace("#BRAND#", app.getBrandName());
				items.add(new PageItem(PageItemType.PROMO_PREMIUM, promoInfo));								
			}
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
				
				if (VideoManager.getInstance().totalLivestreamEvents() == 1) {
					
					if (!videoAdded) {
						
						items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("video_watch_live")));	
						
					} else {
						
						// A second video after a titled first one is set apart by a divider rather
						// than another title.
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
		
		// force an ad if none returned.
		if (blocks == null || blocks.size() == 0) {
			if (app.hasDfpAndroidId()) {
				
				items.add(new PageItem(PageItemType.AD_NO_BLOCKS, app.getDfpAndroidId()));
			}
		}
		
		// Whether the shows feed has any shows decides both the continue listening row and whether
		// audio promos appear.
		boolean showRecommendedShows = false;
		if (app.showsFeed.hasShows())
			showRecommendedShows = true;

		// Continue listening needs shows, a logged-in user and something to resume.
		if (showRecommendedShows && app.isUserLoggedIn()) {
			
			if (ListeningManager.getInstance().containsAudibles()) {
				items.add(new PageItem(PageItemType.CONTINUE_LISTENING));
			}
		}
		
		if (blocks != null && blocks.size() > 0) {
			
			String recommendsHeader = app.getLocalizedString("home_recommends_header").replace("#STATION#", app.getBrandName());
			items.add(new PageItem(PageItemType.TITLE, recommendsHeader));				
			
			for (int i = 0; i < blocks.size(); i++) {
									
				// add the DoubleClick ad
				if (app.hasDfpAndroidId()) {

					// For example, 4 or more blocks put the ad before index 3, while 1 to 3 blocks
					// put it before index 1, which a single block never reaches.
					if (blocks.size() >= HomePageManager.AD_LONG_LIST_MIN && i == HomePageManager.AD_LONG_LIST_IDX) {					
						
						items.add(new PageItem(PageItemType.AD, app.getDfpAndroidId()));

					} else if (blocks.size() >= HomePageManager.AD_SHORT_LIST_MIN && blocks.size() < HomePageManager.AD_LONG_LIST_MIN && i == HomePageManager.AD_SHORT_LIST_IDX) {					
						
						// short list of recommends
						items.add(new PageItem(PageItemType.AD, app.getDfpAndroidId()));
					}
				}

				BlockItem block = blocks.get(i);
				
				// audio promos are only shown when there are shows
				if (showRecommendedShows || block.getType() != PageItemType.PROMO_AUDIO) {
					
					// PROMO_AUDIO blocks are dropped when there are no shows; other types always
					// pass.
					items.add(new PageItem(block.getType(), block));
				}
			}
		}
	}
	/**
	 * This overload does nothing here, and its extra tab name and type are ignored.
	 */
	public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> blocks,
			String radioTabName, int radioType) {}
	
}
