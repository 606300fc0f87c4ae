/*
 * Builds the ordered list of typed rows for the podcasts page from the application's shows feed,
 * the video manager and the podcast list passed to updateItems. Each updateItems call clears and
 * refills one shared list in a fixed order: page title, featured podcasts, podcast categories
 * sorted by name, on-demand video, then all podcasts. getItems returns that same list object, so
 * whoever holds it sees each rebuild in place.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PodcastsPageManager
{
	/**
	 * Rebuilt in place by updateItems and never replaced, so the reference handed out by getItems
	 * stays current.
	 */
	private ArrayList< PageItem > items = new ArrayList< PageItem >();
	private ListenMainApplication app;

	public PodcastsPageManager()
	{
		// The application singleton must already be a ListenMainApplication when this runs, or the
		// cast throws ClassCastException.
		app = ( ListenMainApplication ) MainApplication.instance;
	}

	public ArrayList< PageItem > getItems()
	{
		return items;
	}

	public void updateItems( ArrayList< ShowItem > podcasts )
	{
		AppLog.debug( "15M updateItems()" );

		// Clearing first keeps repeated calls from stacking a second copy of every row.
		items.clear();
		items.add( new PageItem( PageItemType.TITLE, app.getLocalizedString( "main_navbar_podcasts" ) ) );

		ArrayList< ShowItem > highlightedPodcasts = app.showsFeed.getHighlightedPodcasts();
		if ( highlightedPodcasts != null && highlightedPodcasts.size() > 0 )
		{
			items.add( new PageItem( PageItemType.TITLE, app.getLocalizedString( "home_featured_aod_header" ) ) );

			// Featured podcasts go into one nested row, not into the page list itself. Every entry
			// inside it takes 2 as the third argument, and a divider closes it.
			ArrayList< PageItem > dummyItems = new ArrayList<>();
			for ( ShowItem podcast : highlightedPodcasts )
				dummyItems.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED, podcast, 2 ) );
			dummyItems.add( new PageItem( PageItemType.SHOW_HIGHLIGHTED_DIVIDER ) );
			items.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED_LIST, dummyItems, false ) );
		}

		HashMap< String, ArrayList< ShowItem > > categories = app.showsFeed.getPodcastCategories();
		if ( categories != null && !categories.isEmpty() )
		{
			ArrayList< String > categoryNames = new ArrayList<>( categories.keySet() );
			// HashMap keys have no fixed order, so the names are sorted ignoring case; for example
			// "comedy", "Drama", "arts" becomes "arts", "comedy", "Drama".
			Collections.sort( categoryNames, String.CASE_INSENSITIVE_ORDER );
			for ( String categoryName : categoryNames )
			{
				items.add( new PageItem( items.size() == 0 ? PageItemType.TITLE : PageItemType.TITLE_NO_PADDING, categoryName ) );

				final ArrayList< ShowItem > shows = categories.get( categoryName );
				// One or two shows are added as standalone rows numbered 0 and 1. Any other count
				// goes into a nested list built like the featured one, but flagged true.
				switch ( shows.size() )
				{
					case 1:
						items.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED, shows.get( 0 ), 0 ) );
						break;

					case 2:
						items.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED, shows.get( 0 ), 0 ) );
						items.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED, shows.get( 1 ), 1 ) );
						break;

					default:
						ArrayList< PageItem > dummyItems = new ArrayList<>();
						for ( ShowItem podcast : shows )
							dummyItems.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED, podcast, 2 ) );
						dummyItems.add( new PageItem( PageItemType.SHOW_HIGHLIGHTED_DIVIDER ) );
						items.add( new PageItem( PageItemType.PODCAST_HIGHLIGHTED_LIST, dummyItems, true ) );
						break;
				}
			}
		}

		// On Demand

		if ( VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasOnDemandEvents() )
		{
			final List< VideoEventItem > onDemandEvents = VideoManager.getInstance().getOnDemandEvents();
			// A single event gets a padded title and its own row; otherwise the whole list goes
			// into one VIDEO_EVENT_LIST row.
			if ( onDemandEvents.size() == 1 )
			{
				items.add( new PageItem( PageItemType.TITLE, app.getLocalizedString( "video_watch_on_demand" ) ) );
				items.add( new PageItem( PageItemType.VIDEO_EVENT, onDemandEvents.get( 0 ) ) );
			}
			else
			{
				items.add( new PageItem( PageItemType.TITLE_NO_PADDING, app.getLocalizedString( "video_watch_on_demand" ) ) );

				items.add( new PageItem( PageItemType.VIDEO_EVENT_LIST, onDemandEvents ) );
			}
		}

		// All Podcasts

		items.add( new PageItem( PageItemType.TITLE, app.getLocalizedString( "podcasts_all_podcasts_header" ) ) );
		// podcasts must be non-null. The third argument alternates by index, so indices 0, 1, 2, 3
		// give 0, 1, 0, 1.
		for ( int j = 0; j < podcasts.size(); j++ )
			items.add( new PageItem( PageItemType.PODCAST, podcasts.get( j ), j % 2 == 0 ? 0 : 1 ) );
	}
}
