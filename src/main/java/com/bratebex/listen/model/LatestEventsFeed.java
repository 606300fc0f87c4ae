package com.bratebex.listen.model;

import com.google.android.gms.internal.ads.AppLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.advert.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Holds a list of the latest track/artist events
 * posted on a radio station.
 */
@SuppressWarnings("unused")
public class LatestEventsFeed extends Feed {
    /**
     * Declared here but not read by any of the code shown.
     */
    private static final int UPDATE_INTERVAL_SECS = 60;             // Frequency of the request to looking at the service

    private Gson gson = new Gson();
    public ArrayList<LatestEventItem> latestEventList = new ArrayList<>();

    private boolean loaded = false;

    private void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    //------------------------------------------
    // Utility
    //------------------------------------------

    /**
     * Returns the last listed event whose time is after the given time,
     * stepping back two hours at a time until one is found.
     */
    public LatestEventItem getEventAfter(final long timeMs) {
        if (latestEventList.isEmpty()) {
            return null;
        }
        // Scans from the end of the list, so the last matching entry in list order wins.
        for (int i = latestEventList.size() - 1; i >= 0; i--) {
            LatestEventItem item = latestEventList.get(i);
            if (item.time > timeMs) {
                return item;
            }
        }
        return getEventAfter(timeMs - (1000L * 60 * 60 * 2));       // The previous 2 hours
    }

    /**
     * Return if the event list has been loaded
     */
    public boolean isLoaded() {
        return loaded;
    }

    //------------------------------------------
    // Feed
    //------------------------------------------

    @Override
    public void parseData(InputStream inputStream) {
        AppLog.debug("parseData()");
        try {
            // Parse the data
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Gson returns null for empty input, so fall back to an empty list.
            latestEventList = gson.fromJson(bufferedReader, new TypeToken<ArrayList<LatestEventItem>>(){}.getType());
            if (latestEventList == null) {
                latestEventList = new ArrayList<>();
            }
            // An empty or null result leaves loaded as it was; it is never set back to false.
            if (latestEventList != null && latestEventList.size() > 0) {
                setLoaded(true);
            }
        }
        catch(JsonSyntaxException e) {
            return;
        }
        // Notify any observers that we're ready
        // Note: This could be empty if a problem is encountered
        setChanged();
        notifyObservers(latestEventList);
    }
}
