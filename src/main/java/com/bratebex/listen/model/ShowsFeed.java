/*
 * Parses the shows JSON stream into ShowItem objects and sorts them into derived lists: featured
 * shows, featured podcasts, listen-again, box set, podcast, podcast categories and an id map. It
 * then notifies observers with the result. The get methods build filtered views on demand,
 * dropping premium-only shows when premium is off. Where the first station has multiple locations,
 * they keep only shows whose station code matches it. Each view is written into a reused field
 * list that is cleared on every call, so a returned list changes when the same getter, or another
 * sharing that list, runs again. A preference store keyed by show id records when each show was
 * last viewed, to tell whether a newer episode was published since.
 */
package com.bratebex.listen.model;

import android.content.SharedPreferences;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import app.advert.Feed;
import playout.PreferenceStore;

public class ShowsFeed extends Feed {

	private Gson gson;

	/**
	 * Replaced wholesale by each parseData call; the lookups below search it in its current,
	 * possibly sorted, order.
	 */
	public ArrayList<ShowItem> shows;
	public ArrayList<ShowItem> listenAgain;   // shows available from Listen Again service
	public ArrayList<ShowItem> boxset;        // shows available from the Boxset service
	public ArrayList<ShowItem> podcast;
	public ArrayList<ShowItem> highlightedShows;
    public ArrayList<ShowItem> highlightedPodcasts;
    /**
     * Shared by getShows and getPodcastsByRecent, so calling one overwrites the list the other
     * returned.
     */
    public ArrayList<ShowItem> displayShows;
    public ArrayList<ShowItem> displayHighlightedShows;
    public ArrayList<ShowItem> displayHighlightedPodcasts;
    public ArrayList<ShowItem> displayBrandShows;
    public ArrayList<ShowItem> displayBrandHighlightedShows;
    public HashMap<Integer, ShowItem> showsMap;
    public HashMap<String, ArrayList<ShowItem>> podcastCategories;

    /**
     * Read only during parseData, so setSortAZ must be called before parsing to take effect.
     */
    private boolean sortAZ = false;

    // Show date viewed preference store
    private PreferenceStore showViewDateSettings;

	public ShowsFeed () {
		super();
		gson = new Gson();
		shows = new ArrayList<ShowItem>();
		listenAgain = new ArrayList<ShowItem>();
		boxset = new ArrayList<ShowItem>();
        podcast = new ArrayList<ShowItem>();
        highlightedShows = new ArrayList<ShowItem>();
        highlightedPodcasts = new ArrayList<ShowItem>();
        displayShows = new ArrayList<ShowItem>();
        displayHighlightedShows = new ArrayList<ShowItem>();
        displayHighlightedPodcasts = new ArrayList<ShowItem>();
        displayBrandShows = new ArrayList<ShowItem>();
        displayBrandHighlightedShows = new ArrayList<ShowItem>();
        showsMap = new HashMap<Integer, ShowItem>();
        podcastCategories = new HashMap<String, ArrayList<ShowItem>>();
        showViewDateSettings = new PreferenceStore();
	}

    /**
     * The store is opened before any other work so that hasShowNewEpisodes and setShowViewed can
     * use it after a parse. The derived lists are cleared before rebuilding so that a repeated
     * parse does not duplicate entries.
     */
    @Override
    public void parseData(InputStream inputStream) {

        try {

            showViewDateSettings.open((ListenMainApplication)MainApplication.instance, "ShowViewDateSettings");

            highlightedShows.clear();
            highlightedPodcasts.clear();
            podcast.clear();
            boxset.clear();
            listenAgain.clear();
            podcastCategories.clear();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            shows = gson.fromJson(reader, (new TypeToken<ArrayList<ShowItem>>() {}).getType());
            // Gson returns null for an empty body; the list stays non-null for later lookups.
            if (shows == null)
                shows = new ArrayList<ShowItem>();
            for (ShowItem si : shows) {

                // Keyed by getId, so a later item with the same id, or any other item whose id is
                // -1, replaces the earlier entry.
                showsMap.put(si.getId(), si);

                if (si.isFeatured) {
                    highlightedShows.add(si);
                }

                // The lists are not exclusive: one item can be in highlightedShows through
                // isFeatured and also in highlightedPodcasts through the channel's featured value
                // of 1.
                if (si.podcastChannel != null) {
                    if (si.podcastChannel.podcastChannelFeatured == 1) {
                        highlightedPodcasts.add(si);
                    }
                }

                if (si.listenAgainShow != null) {
                    listenAgain.add(si);
                }

                if (si.boxSet != null) {
                    boxset.add(si);
                }

                if (si.podcastChannel != null) {
                    podcast.add(si);
                    addPodcastToCategory(si);
                }

            }

            logPodcastCategories();

            // The alphabetical sort always applies to station builds, and applies to aggregator
            // builds only when sortAZ is set; otherwise the feed order is kept.
            if (!((ListenMainApplication)MainApplication.instance).isAggregatorApp() ||
                sortAZ) {
                Collections.sort(shows, new ShowComparator());
            }

        } catch (JsonSyntaxException e) {
            e.getMessage();
            setChanged();
            notifyObservers(e);
            return;
        }

        setChanged();
        notifyObservers(shows);

    }

    /**
     * Splits the comma-separated tags without trimming, so News,Comedy gives the keys News and
     * Comedy, while News, Comedy gives a key with a leading space. A premium-only show with
     * premium off is not added, but its tags still create empty category lists.
     */
    private void addPodcastToCategory (ShowItem si) {

        if (si.podcastChannel == null || si.podcastChannel.podcastChannelTags == null || si.podcastChannel.podcastChannelTags.isEmpty())
            return;

        boolean premiumEnabled = ((ListenMainApplication)MainApplication.instance).isPremiumEnabled();
        String[] cats = si.podcastChannel.podcastChannelTags.split(",");

        if (cats != null && cats.length > 0) {
            for (String s : cats) {
                if (podcastCategories.containsKey(s)) {
                    ArrayList<ShowItem> catShows = podcastCategories.get(s);
                    if (premiumEnabled || !si.isPremiumOnly) {
                        catShows.add(si);
                    }
                } else {
                    ArrayList<ShowItem> catShows = new ArrayList<ShowItem>();
                    if (premiumEnabled || !si.isPremiumOnly) {
                        catShows.add(si);
                    }
                    podcastCategories.put(s, catShows);
                }
            }
        }

    }

    /**
     * Debug dump of each category key and the top-level titles under it.
     */
    private void logPodcastCategories () {
        AppLog.debug("logPodcastCategories()");
        HashMap<String, ArrayList<ShowItem>> hm = podcastCategories;
        for (String s : hm.keySet()) {
            AppLog.debug("category: " + s);
            ArrayList<ShowItem> catShows = hm.get(s);
            for (ShowItem si : catShows) {
                AppLog.debug("  " + si.title);
            }
        }
    }

    /**
     * Filters the full parsed list, ignoring both the premium setting and the station location.
     */
    public List<ShowItem> getPremiumShows() {
        List<ShowItem> premiumShows = new ArrayList<ShowItem>();
        if(shows.size() > 0) {
            for (ShowItem showItem : shows) {
                if (showItem.isPremiumOnly) {
                    premiumShows.add(showItem);
                }
            }
        }
        return premiumShows;
    }

    /**
     * Unlike getShows, aggregator builds never apply the location filter here, and there is no
     * fallback pass when the result is empty.
     */
    public ArrayList<ShowItem> getHighlightedShows () {

	    try {

            displayHighlightedShows.clear();
            boolean premiumEnabled = ((ListenMainApplication) MainApplication.instance).isPremiumEnabled();
            boolean isAggregatorApp = ((ListenMainApplication) MainApplication.instance).isAggregatorApp();

            // Check for multiple locations on the FIRST station only
            boolean isMultipleLocations = false;
            StationItem station = ((ListenMainApplication) MainApplication.instance).getFirstStation();
            StationListItem stationListItem = ((ListenMainApplication) MainApplication.instance).allStationsFeed.getStationListItemByName(station.getRootAttribute("name"));
            String rootId = stationListItem.getRootId();
            // currentId is the station-list id for the first station's name, and shows are matched
            // on it when locations are filtered.
            String currentId = stationListItem.getId(station.getName());
            String rootName = station.getId();
            String locationData = stationListItem.toString();

            if ((!isAggregatorApp) && (station.hasMultipleLocations())) {
                isMultipleLocations = true;
            }


            for (ShowItem showItem : highlightedShows) {

                // If not premium enabled then skip premium shows
                if ((premiumEnabled == false) && (showItem.isPremiumOnly)) {
                    continue;
                }

                // For station builds with multiple locations, we only want to add shows that match the first station station code
                if (isMultipleLocations) {

                    if ((showItem.getStationCode() != null) && (showItem.getStationCode().equals(currentId))) {

                        displayHighlightedShows.add(showItem);
                    }

                } else {

                    displayHighlightedShows.add(showItem);

                }

            }

            displayHighlightedShows.size();

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        return displayHighlightedShows;
	}

	/**
	 * Applies only the premium filter; featured podcasts are not narrowed by station location.
	 */
	public ArrayList<ShowItem> getHighlightedPodcasts () {

        displayHighlightedPodcasts.clear();

        boolean premiumEnabled = ((ListenMainApplication)MainApplication.instance).isPremiumEnabled();
        for (ShowItem showItem : highlightedPodcasts) {

            // If not premium enabled then skip premium shows
            if ((premiumEnabled == false) && (showItem.isPremiumOnly)) {
                continue;
            }

            displayHighlightedPodcasts.add(showItem);

        }

        return displayHighlightedPodcasts;

    }

    /**
     * Returns the podcast channels in the order they appeared in the feed, unaffected by the
     * premium setting and unsorted, because the sort only touches shows.
     */
    public ArrayList<ShowItem> getPodcastsByRecent () {
        displayShows.clear();
        displayShows.addAll(podcast);
        return displayShows;
    }

	public ArrayList<ShowItem> getShows () {

        try {

            displayShows.clear();
            boolean premiumEnabled = ((ListenMainApplication) MainApplication.instance).isPremiumEnabled();
            boolean isAggregatorApp = ((ListenMainApplication) MainApplication.instance).isAggregatorApp();

            // Check for multiple locations on the FIRST station only
            boolean isMultipleLocations = false;
            StationItem station = ((ListenMainApplication) MainApplication.instance).getFirstStation();
            StationListItem stationListItem = ((ListenMainApplication) MainApplication.instance).allStationsFeed.getStationListItemByName(station.getRootAttribute("name"));
            String rootId = stationListItem.getRootId();
            String currentId = stationListItem.getId(station.getName());
            String rootName = station.getId();
            String locationData = stationListItem.toString();

            // Here the location filter applies to aggregator builds as well, unlike in
            // getHighlightedShows.
            if (station.hasMultipleLocations()) {
                isMultipleLocations = true;
            }

            for (ShowItem showItem : shows) {

                // If not premium enabled then skip premium shows
                if ((premiumEnabled == false) && (showItem.isPremiumOnly)) {
                    continue;
                }

                // For station builds with multiple locations, we only want to add shows that match the first station station code
                if (isMultipleLocations) {

                    if ((showItem.getStationCode() != null) && (showItem.getStationCode().equals(currentId))) {

                        displayShows.add(showItem);

                    }

                } else {

                    displayShows.add(showItem);

                }
            }


            // Do a secondary run if nothing has been found
            if (displayShows.size() == 0) {

                for (ShowItem showItem : shows) {

                    // If not premium enabled then skip premium shows
                    if ((premiumEnabled == false) && (showItem.isPremiumOnly)) {
                        continue;
                    }

                    // Fall back to shows that match the root station code
                    if ((showItem.getStationCode() != null) && (showItem.getStationCode().equals(rootId))) {

                        displayShows.add(showItem);

                    }

                }

            }

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        return displayShows;

	}

	public boolean hasShows () {

        AppLog.debug("hasShows()");
        if ((shows == null) || (shows.size() == 0)) {

            return false;

        } else {

            return true;

        }
    }

    /**
     * Compares the stored last-viewed time in milliseconds with the parsed publish time, and a
     * show never viewed counts as new. For example, a show viewed at 10:00 counts as new if an
     * episode was published at 10:05, but not if it was published at 09:55.
     */
    public boolean hasShowNewEpisodes (ShowItem showItem) {

        if (showItem.lastEpisodePublishedAt == null)
            return false;

        boolean hasNew = false;
        Date lastPublishedDate = showItem.getLastEpisodePublishedDate();

        if (!showViewDateSettings.contains(showItem.id)) {
            hasNew = true;
        } else {
            // check if the published date is later
            long currLpd = showViewDateSettings.getLong(showItem.id);
            if (lastPublishedDate.getTime() > currLpd) {
                hasNew = true;
            }
        }

        return hasNew;

    }

    /**
     * Records the current time under the show's id, the key hasShowNewEpisodes reads. apply writes
     * the preference asynchronously and is skipped when the store has no editor.
     */
    public void setShowViewed (ShowItem showItem) {

        showViewDateSettings.putLong(System.currentTimeMillis(), showItem.id);
        SharedPreferences.Editor editor = showViewDateSettings.editor;
        if (editor != null) {
            editor.apply();
        }

    }

    /**
     * Stops at the first item with a podcast channel; an empty feed gives false.
     */
    public boolean hasPodcasts () {

        boolean hasPodcast = false;

        for (ShowItem showItem : shows) {

            if (showItem.podcastChannel != null) {
                hasPodcast = true;
                break;
            }

        }

        return hasPodcast;

    }

    /**
     * Returns the live map rather than a copy, so it changes on the next parse.
     */
    public HashMap<String, ArrayList<ShowItem>> getPodcastCategories () {
        return podcastCategories;
    }

    /**
     * A non-numeric id such as abc makes parseInt throw, and the method then returns null, the
     * same as for an unknown id.
     */
    public ShowItem getShowItem(String showId) {
        try {
            return showsMap.get(Integer.parseInt(showId));
        } catch (Exception e) {
            return null;
        }
    }

    public ShowItem getShowItem(int showId) {
        try {
            return showsMap.get(showId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Searches the list rather than the map, so two items sharing an id can be told apart by type.
     */
    public ShowItem getShowItem(int showId, String type) {
        for (ShowItem showItem : shows) {
            if (showItem.getId() == showId && showItem.type.equals(type)) {
                return showItem;
            }
        }
        return null;
    }

    /**
     * Matches when the stored app URL contains the argument as a substring, returning the first
     * hit in list order.
     */
    public ShowItem getShowItemByAppUrl(String appUrl) {

        AppLog.debug("DEEP getShowItemByAppUrl("+ appUrl + ")");

        for (ShowItem showItem : shows) {
            if(showItem.appUrl != null && showItem.appUrl.contains(appUrl)) {
                return showItem;
            }
        }

        return null;
    }

    /**
     * Compares top-level titles ignoring case, and the first match wins.
     */
    public ShowItem getShowItemByName(String showName) {

        AppLog.debug("DEEP getShowItemByName(" + showName + ")");

        for (ShowItem showItem : shows) {
            if(showItem.title.equalsIgnoreCase(showName)) {
                return showItem;
            }
        }

        return null;
    }

    /**
     * Only box set items are considered, and the station id compared is the box set's.
     */
    public ShowItem getShowItemByStationId(int stationId) {

        AppLog.debug("DEEP getShowItemByStationId(" + stationId + ")");

        for (ShowItem showItem : shows) {
            if(showItem.boxSet != null && showItem.boxSet.stationId == stationId) {
                return showItem;
            }
        }

        return null;
    }

    public void setSortAZ (boolean sortAZ) {
        this.sortAZ = sortAZ;
    }

    /**
     * Orders shows by lower-cased, trimmed top-level title, so Abc and abc compare equal and a
     * leading space is ignored.
     */
    public class ShowComparator implements Comparator<ShowItem> {
        @Override
        public int compare(ShowItem leftShow, ShowItem rightShow) {
            return leftShow.title.toLowerCase().trim().compareTo(rightShow.title.toLowerCase().trim());

        }
    }
}
