/*
 * Builds the flat list of section titles and radio stations shown on the more stations page from a
 * station list feed.
 */
package com.bratebex.listen.model;

import com.google.android.gms.internal.ads.AppLog;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;


import java.util.ArrayList;

public class MoreStationsPageManager
{
	private ArrayList<PageItem> items = new ArrayList<PageItem>();

	private ListenMainApplication app;

	public MoreStationsPageManager()
	{
		app = (ListenMainApplication) MainApplication.instance;
	}

	public ArrayList<PageItem> getItems()
	{
		// Returns the live list, which the next updateItems clears and refills.
		return items;
	}

	public void updateItems(StationListFeed stationListFeed)
	{
		AppLog.debug("MOR updateItems()");

		items.clear();

		ArrayList<StationListItem> stationList = stationListFeed.getStations();
		// An empty station list leaves the page empty, with no titles.
		if (stationList.size() > 0)
		{
			// Non-aggregator apps get a first section: the radio stations related to each featured
			// station, looked up again by code, skipped when premium is off, and added once each.
			if (!app.isAggregatorApp())
			{
				PageItem pageItem = new PageItem(PageItemType.TITLE, app.getLocalizedString("more_stations_something_else_header"));
				items.add(pageItem);

				AppLog.debug(new StringBuilder().append("MOR app.appId: "), app.streamUrl);

				for (StationListItem brandStation : app.getFeaturedStationList())
				{
					AppLog.debug(new StringBuilder("MOR brandStation: "), brandStation.stationCode);

					for (StationListItem station : stationListFeed.getStationListItem(brandStation.stationCode).stationRelated)
					{
						if (station.stationType.equals("radio"))
						{
							AppLog.debug(new StringBuilder("MOR station.stationCode: "), station.stationCode);
							StationListItem item = stationListFeed.getStationListItem(station.stationCode);
							if (item.isPremium() && !app.isPremiumEnabled())
							{
								continue;
							}
							pageItem = new PageItem(PageItemType.STATION, item);
							if (!items.contains(pageItem))
							{
								AppLog.debug(new StringBuilder("MOR add: "), item.stationCode);
								items.add(pageItem);
							}
						}
					}
				}

				// Only the section title was added, so the empty section is dropped.
				if (items.size() == 1)
				{
					items.clear();
				}

			} // end of if (!app.isAggregatorApp())

			PageItem pageItem = new PageItem(PageItemType.TITLE, app.getLocalizedString("more_stations_all_stations_header"));
			items.add(pageItem);

			// add all radio stations
			for (StationListItem station : stationList)
			{
				if (station.stationType.equals("radio"))
				{
					// Premium stations appear only when premium is enabled. This list is not
					// de-duplicated against the section above.
					if (!station.isPremium() || app.isPremiumEnabled())
					{
						pageItem = new PageItem(PageItemType.STATION, station);
						items.add(pageItem);
					}
				}
			}
		}
	}
}
