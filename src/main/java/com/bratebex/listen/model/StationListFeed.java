/*
 * Holds a station list parsed from a JSON array and answers lookups on it. parseData replaces
 * stations, rebuilds the code and name maps, sets loaded and notifies observers with the list, or
 * with the JsonSyntaxException on bad input. Lookups by code or name go through the maps, while
 * brand, premium and display queries scan stations in list order. getStations and
 * getStationsByBrand refill shared lists, so each call rewrites what an earlier caller got back.
 * setUrl resets loaded and the code map before handing the URL to the base class.
 */
package com.bratebex.listen.model;

import app.advert.Feed;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class StationListFeed extends Feed {

    private Gson gson = new Gson();
    /**
     * Source list in feed order that every scan below walks; parseData assigns a new instance
     * rather than refilling this one.
     */
    public ArrayList<StationListItem> stations = new ArrayList<>();
    /**
     * Reused output of getStations: the same instance is cleared and refilled, so a reference
     * returned earlier changes on the next call.
     */
    public ArrayList<StationListItem> displayStations = new ArrayList<>();
    public ArrayList<StationListItem> displayBrandStations = new ArrayList<>();
    /**
     * Keyed by stationCode; when two stations share a code, the later one in the list wins.
     */
    public HashMap<String, StationListItem> stationsMap = new HashMap<>();
    /**
     * Keyed by stationName, with the same rule for duplicates.
     */
    public HashMap<String, StationListItem> stationsNameMap = new HashMap<>();

    public boolean loaded = false;

    /**
     * @param stationId station id
     */
    public NowPlayingItem getNowPlayingItem(String stationId) {
        AppLog.debug("NOW getNowPlayingItem(" + stationId + ")");
        // Null both when the code is unknown and when the station has no non-empty track, since
        // toNowPlayingItem returns null in that case.
        if (stationsMap.containsKey(stationId))
            return stationsMap.get(stationId).toNowPlayingItem();
        return null;
    }

    public List<StationListItem> getPremiumStations() {
        List<StationListItem> premiumStations = new ArrayList<>();
        if (stations != null && stations.size() > 0) {
            for (StationListItem sli : stations) {
                // isPremium only counts premiumOnlyStation == 1, whereas the display filters below
                // hide any non-zero value, so a station with 2 is hidden there but not listed
                // here.
                if (sli.isPremium())
                    premiumStations.add(sli);
            }
        }
        return premiumStations;
    }

    public String getStationBrandCode(String brandId) {
        if (stations != null && stations.size() > 0) {
            displayStations.clear();
            for (StationListItem sli : stations) {
                // isBrand compares brandId with getBrandCode, so a match returns a string equal to
                // brandId; the result only differs from the input when no radio station carries
                // it, giving an empty string.
                if (sli.isBrand(brandId))
                    return sli.getBrandCode();
            }
        }
        return "";
    }

    public String getStationBrandCodeByStationCode(String stationBrandCode) {
        if (stations != null && stations.size() > 0) {
            displayStations.clear();
            for (StationListItem sli : stations) {
                if (!sli.stationType.equals("radio"))
                    continue;
                if (sli.stationCode.equals(stationBrandCode)) {
                    return sli.getBrandCode();
                }
            }
        }
        // A miss returns null, unlike the empty string from getStationBrandCode and
        // getStationBrandName.
        return null;
    }

    public String getStationBrandName(String stationBrandCode) {
        if (stations != null && stations.size() > 0) {
            displayStations.clear();
            for (StationListItem sli : stations) {
                if (!sli.stationType.equals("radio"))
                    continue;
                // Returns the name of the first radio station in list order that carries the
                // brand.
                if (sli.isBrand(stationBrandCode)) {
                    return sli.stationName;
                }
            }
        }
        return "";
    }

    /**
     * @param stationId station id
     */
    public StationListItem getStationListItem(String stationId) {
        return stationsMap.get(stationId);
    }

    public StationListItem getStationListItemByName(String stationName) {
        return stationsNameMap.get(stationName);
    }

    public int getStationStreamDelaySecs(String stationId) {
        if (stationsMap.containsKey(stationId))
            return stationsMap.get(stationId).stationStreamDelay;
        // Unknown codes get the default of 60 seconds.
        return StationListItem.DEFAULT_STREAM_DELAY_SECS;
    }

    public ArrayList<StationListItem> getStations() {
        if (stations != null && stations.size() > 0) {
            displayStations.clear();
            for (StationListItem sli : stations) {
                // Only radio entries are shown, and a premium-only station (any non-zero
                // premiumOnlyStation) is kept only when the application reports premium enabled.
                if (sli.stationType.equals("radio")) {
                    boolean shouldDisplay = true;
                    if (sli.premiumOnlyStation != 0
                            && !((ListenMainApplication) MainApplication.instance).isPremiumEnabled())
                        shouldDisplay = false;
                    if (shouldDisplay)
                        displayStations.add(sli);
                }
            }
        }
        return displayStations;
    }

    public ArrayList<StationListItem> getStationsByBrand(String stationBrandCode) {
        if (stations != null && stations.size() > 0) {
            displayBrandStations.clear();
            for (StationListItem sli : stations) {
                if (sli.isBrand(stationBrandCode)) {
                    boolean shouldDisplay = true;
                    if (sli.premiumOnlyStation != 0
                            && !((ListenMainApplication) MainApplication.instance).isPremiumEnabled())
                        shouldDisplay = false;
                    if (shouldDisplay)
                        displayBrandStations.add(sli);
                }
            }
        }
        // Ascending by brandOrder; Collections.sort is stable, so stations with equal brandOrder
        // keep their feed order.
        Collections.sort(displayBrandStations, new BrandComparator());
        return displayBrandStations;
    }

    /**
     * @return true if there are stations
     */
    public boolean hasStations() {
        boolean hasStations = false;
        if (stations != null && stations.size() > 0) {
            hasStations = true;
        } else if (displayStations != null && displayStations.size() > 0)
            hasStations = true;
        return hasStations;
    }

    /**
     * @return true if the feed has been loaded
     */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void parseData(InputStream dataStream) {
        getUrl();
        try {
            // DECODE STREAM
            InputStreamReader streamReader =
                    new InputStreamReader(dataStream);
            BufferedReader reader =
                    new BufferedReader(streamReader);
            // Replaces the station list even when the result is empty; a null result becomes an
            // empty list, and the maps are cleared in either case.
            stations = (ArrayList<StationListItem>) gson.fromJson(reader,
                    new TypeToken<ArrayList<StationListItem>>() {
                    }.getType());
            if (stations == null)
                stations = new ArrayList<>();
            // BUILD HASH MAP
            // Both maps are rebuilt together so each lookup matches the new list.
            stationsMap.clear();
            stationsNameMap.clear();
            if (stations.size() > 0) {
                for (StationListItem sli : stations) {
                    stationsMap.put(sli.stationCode, sli);
                    stationsNameMap.put(sli.stationName, sli);
                }
            }
            // Set only after the list and both maps are rebuilt, so isLoaded never reports true
            // for half-built maps.
            loaded = true;
        } catch (JsonSyntaxException e) {
            // NOTIFY FAILURE
            setChanged();
            // Observers get the exception itself and must tell failure from success by the
            // argument type; fromJson threw before stations was assigned, so the list, maps and
            // loaded keep their earlier values.
            notifyObservers(e);
            return;
        }
        // NOTIFY COMPLETE
        setChanged();
        // Observers get the new list, which can be empty.
        notifyObservers(stations);
    }

    /**
     * @param sli station list item
     */
    public void setStationListItem(StationListItem sli) {
        // Updates only the code map; stations and stationsNameMap keep the old item, so list scans
        // and name lookups still return it.
        stationsMap.put(sli.stationCode, sli);
    }

    public StationListItem getStationListItem(final int stationId) {
        // Linear scan over the list by numeric id.
        for (StationListItem sli : stations) {
            // Returns the first match by numeric stationId, or null; stationsMap is not consulted
            // because it is keyed by code.
            if (sli.stationId == stationId)
                return sli;
        }
        return null;
    }

    @Override
    public void setUrl(String url) {
        stationsMap.clear();
        // loaded goes false so isLoaded reports false until the next parseData finishes.
        loaded = false;
        super.setUrl(url);
    }

    public class BrandComparator implements Comparator<StationListItem> {

        @Override
        public int compare(StationListItem brand1, StationListItem brand2) {
            // Ascending brandOrder, for example 1 sorts before 3; Integer.compare avoids the
            // overflow that subtracting the two values could cause.
            return Integer.compare(brand1.brandOrder, brand2.brandOrder);
        }
    }
}
