/*
 * Builds the flat row list for the stations page from the app's featured stations and a station
 * list feed. updateItems clears and refills the same list that getItems returns, so callers
 * holding that list see the changes in place. Non-aggregator apps get a large title with the
 * featured stations first, then a section of radio stations related to those featured stations.
 * All apps then get an all-stations section listing every radio station in the feed. Premium
 * stations are left out unless premium is enabled.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

public class StationsPageManager {

	private ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
	
	private ArrayList<PageItem> items = new ArrayList<PageItem>();

	public StationsPageManager() {
		
	}
	
	public ArrayList<PageItem> getItems() {
		return items;
	}
	
	public void updateItems(final StationListFeed stationListFeed) {
	    AppLog.debug("MOR updateItems()");
		// The list is cleared before rebuilding. If an exception is thrown midway, the rows added
		// so far stay in place and the error is only printed.
		items.clear();
		
		try {
			if(!app.isAggregatorApp()) {
				items.add(new PageItem(PageItemType.TITLE_LARGE, app.getLocalizedString("main_navbar_stations")));
				for(StationListItem item : app.getFeaturedStationList()) {
					items.add(new PageItem(PageItemType.STATION, item));
				}
			}

			if(stationListFeed != null) {
				final ArrayList<StationListItem> stations = stationListFeed.getStations();
				// A null or empty feed leaves only the featured part, or nothing at all for
				// aggregator apps.
				if(stations.size() > 0) {
					if(!app.isAggregatorApp()) {
						// Related stations are gathered here first, so the header is added only
						// when at least one of them qualifies.
						final ArrayList<PageItem> stationsSomethingElse = new ArrayList<PageItem>();
						for(StationListItem brandStation : app.getFeaturedStationList()) {
						    AppLog.debug("MOR brandStation: " + brandStation.stationCode);
						    final StationListItem brandStationListItem = stationListFeed.getStationListItem(brandStation.stationCode);
						    // Featured stations missing from the feed are skipped.
						    if (brandStationListItem == null) continue;
						    // Each related entry is looked up again in the feed by its code, so a
						    // related station that is absent from the feed is dropped.
						    for(StationListItem stationItem : brandStationListItem.stationRelated) {
                                if (stationItem.stationType.equals("radio")) {
                                    AppLog.debug("MOR station.stationCode: " + stationItem.stationCode);
                                    final StationListItem station = stationListFeed.getStationListItem(stationItem.stationCode);
                                    if (station == null) continue;
                                    if (station.isPremium() && !app.isPremiumEnabled()) continue;
                                    final PageItem p = new PageItem(PageItemType.STATION, station);
                                    // Duplicates are filtered through PageItem's equals. Whether a
                                    // station related to two featured stations appears once
                                    // depends on that method.
                                    if(!stationsSomethingElse.contains(p)) {
                                        AppLog.debug("MOR add: " + station.stationCode);
                                        stationsSomethingElse.add(p);
                                    }
                                }
                            }
                        }
						if(stationsSomethingElse.size() > 0) {
							items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("more_stations_something_else_header")));
							items.addAll(stationsSomethingElse);
						}
					}

					items.add(new PageItem(PageItemType.TITLE, app.getLocalizedString("more_stations_all_stations_header")));

					for(StationListItem station : stations) {
					    // A null stationType here throws and ends the rebuild through the catch
					    // below.
					    if (station.stationType.equals("radio")) {
                            if (station.isPremium() && !app.isPremiumEnabled()) continue;
                            items.add(new PageItem(PageItemType.STATION, station));
                        }
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
