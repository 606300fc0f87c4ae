/*
 * Runs a text query against up to five remote search feeds and turns their results into rows for
 * the search screens. search points each SearchFeed at a query URL and subscribes this manager.
 * Whenever a feed reports data or an error, update passes a bare change on to this manager's own
 * observers, which then pull rows through the getters. Each getter resolves raw results against
 * the app's show and station catalogues, drops entries that are not found there, and wraps the
 * rest in PageItems with titles, dividers and load-more buttons.
 */
package com.bratebex.listen.model.search;

import static com.bratebex.listen.model.PageItemType.AUDIBLE;
import static com.bratebex.listen.model.PageItemType.DIVIDER;
import static com.bratebex.listen.model.PageItemType.LOAD_MORE_BUTTON;
import static com.bratebex.listen.model.PageItemType.SHOW;
import static com.bratebex.listen.model.PageItemType.STATION;
import static com.bratebex.listen.model.PageItemType.TITLE;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;

import analytics2.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchPageManager extends Observable implements Observer {

    private static final String TAG = SearchPageManager.class.getSimpleName();

    /**
     * Caps each section on the combined page. For example, 14 stations give 10 station rows plus a
     * load-more button, while exactly 10 give all 10 rows and no button.
     */
    private static final int MAX_ALL_RESULTS = 10;

    /**
     * Both catalogue lookups and localized strings go through this field, which is read once when
     * the singleton is built. ListenMainApplication.instance must therefore be set before the
     * first getInstance call.
     */
    private ListenMainApplication app = (ListenMainApplication) ListenMainApplication.instance;

    private static SearchPageManager instance = null;
    /**
     * Lazily creates one shared manager. Every later call returns the same object, so feeds, query
     * and observers are shared by every screen that uses it.
     */
    public static SearchPageManager getInstance(){
        if (instance == null) instance = new SearchPageManager();
        return instance;
    }

    /**
     * Both flags stay false until setEnabled sees the string "true".
     */
    private boolean enabled = false;
    private boolean enabledShows = false;
    private String latestQuery = "";

    /**
     * Each feed keeps its parsed response until its own parseData replaces it or clear drops it.
     * The getters therefore read whatever each feed last parsed.
     */
    private SearchFeed stationsFeed = new SearchFeed();
    private SearchFeed podcastsFeed = new SearchFeed();
    private SearchFeed podcastsEpisodesFeed = new SearchFeed();
    private SearchFeed showsFeed = new SearchFeed();
    private SearchFeed showsEpisodesFeed = new SearchFeed();

    /**
     * Unsubscribing means a response that still reaches a stopped feed no longer triggers update
     * here. The single notification at the end tells screens to re-read the now empty getters.
     */
    public void clear(){

        latestQuery = "";

        stationsFeed.stopFeed();
        stationsFeed.deleteObserver(this);
        stationsFeed.clear();
        podcastsFeed.stopFeed();
        podcastsFeed.deleteObserver(this);
        podcastsFeed.clear();
        podcastsEpisodesFeed.stopFeed();
        podcastsEpisodesFeed.deleteObserver(this);
        podcastsEpisodesFeed.clear();

        showsFeed.stopFeed();
        showsFeed.deleteObserver(this);
        showsFeed.clear();
        showsEpisodesFeed.stopFeed();
        showsEpisodesFeed.deleteObserver(this);
        showsEpisodesFeed.clear();

        setChanged();
        notifyObservers();

    }

    /**
     * Returns nothing when every category is empty, and otherwise frames the sections between two
     * dividers. Stations get a title, at most MAX_ALL_RESULTS rows and their own button. Podcasts
     * and shows each put a main list and an episode list under separate titles and share one
     * button. Every category getter runs exactly once per call.
     */
    public List<PageItem> getAllItems(){

        List<PageItem> items = new ArrayList<>();

        List<PageItem> stations = getStations();
        List<PageItem> podcasts = getPodcasts();
        List<PageItem> podcastsEpisodes = getPodcastsEpisodes();

        List<PageItem> shows = getShows();
        List<PageItem> showsEpisodes = getShowsEpisodes();

        if (!stations.isEmpty() || !podcasts.isEmpty() || !podcastsEpisodes.isEmpty() || !shows.isEmpty() || !showsEpisodes.isEmpty()) {

            items.add(new PageItem(DIVIDER));
            if (!stations.isEmpty()) {
                items.add(new PageItem(TITLE, app.getLocalizedString("search_stations")));
                if (stations.size() > MAX_ALL_RESULTS){
                    items.addAll(stations.subList(0,MAX_ALL_RESULTS));
                    items.add(new PageItem(LOAD_MORE_BUTTON, app.getLocalizedString("search_more_results"), SearchType.STATIONS));
                } else {
                    items.addAll(stations);
                }
            }

            if (!podcasts.isEmpty() || !podcastsEpisodes.isEmpty()){
                if (!podcasts.isEmpty() ) {
                    items.add(new PageItem(TITLE, app.getLocalizedString("search_podcasts")));
                    if (podcasts.size() > MAX_ALL_RESULTS){
                        items.addAll(podcasts.subList(0,MAX_ALL_RESULTS));
                    } else {
                        items.addAll(podcasts);
                    }
                }
                if (!podcastsEpisodes.isEmpty()){
                    items.add(new PageItem(TITLE, app.getLocalizedString("search_podcast_episodes")));
                    if (podcastsEpisodes.size() > MAX_ALL_RESULTS){
                        items.addAll(podcastsEpisodes.subList(0,MAX_ALL_RESULTS));
                    } else {
                        items.addAll(podcastsEpisodes);
                    }
                }
                // One button covers both podcast lists. For example, 3 podcasts and 12 episodes
                // give 3 podcast rows, 10 episode rows and a single PODCASTS button.
                if (podcasts.size() > MAX_ALL_RESULTS || podcastsEpisodes.size() > MAX_ALL_RESULTS) {
                    items.add(new PageItem(LOAD_MORE_BUTTON, app.getLocalizedString("search_more_results"), SearchType.PODCASTS));
                }
            }

            if (!shows.isEmpty() || !showsEpisodes.isEmpty()){
                if (!shows.isEmpty() ) {
                    items.add(new PageItem(TITLE, app.getLocalizedString("search_shows")));
                    if (shows.size() > MAX_ALL_RESULTS){
                        items.addAll(shows.subList(0,MAX_ALL_RESULTS));
                    } else {
                        items.addAll(shows);
                    }
                }
                if (!showsEpisodes.isEmpty()){
                    items.add(new PageItem(TITLE, app.getLocalizedString("search_show_episodes")));
                    if (showsEpisodes.size() > MAX_ALL_RESULTS){
                        items.addAll(showsEpisodes.subList(0,MAX_ALL_RESULTS));
                    } else {
                        items.addAll(showsEpisodes);
                    }
                }
                if (shows.size() > MAX_ALL_RESULTS || showsEpisodes.size() > MAX_ALL_RESULTS) {
                    items.add(new PageItem(LOAD_MORE_BUTTON, app.getLocalizedString("search_more_results"), SearchType.SHOWS));
                }
            }

            items.add(new PageItem(DIVIDER));

        }

        return items;

    }

    public String getLatestQuery() {
        return latestQuery;
    }

    /**
     * Resolves each podcast hit to the catalogue's ShowItem by its entity id. Hits without a
     * matching show are skipped, so the row count can be lower than the number of results the
     * server sent.
     */
    public List<PageItem> getPodcasts(){

        List<PageItem> items = new ArrayList<>();

        List<SearchFeed.SearchResult> searchResullts = podcastsFeed.getResults();
        for (SearchFeed.SearchResult res : searchResullts){

            // entity_id arrives as a string and is parsed as an int for the catalogue lookup.
            ShowItem show = app.showsFeed.getShowItem(Integer.parseInt(res.entityId));
            if (show != null){

                items.add(new PageItem(SHOW, show));

            }

        }

        return items;

    }

    /**
     * Keeps only episode hits that carry an embedded resource whose show exists in the catalogue,
     * and converts each of them into an AudibleOnDemandItem row.
     */
    public List<PageItem> getPodcastsEpisodes(){

        List<PageItem> items = new ArrayList<>();

        List<SearchFeed.SearchResult> searchResullts = podcastsEpisodesFeed.getResults();
        for (SearchFeed.SearchResult res : searchResullts){

            if (res.resource != null){

                ShowItem show = app.showsFeed.getShowItem(res.resource.getShowId());
                if (show != null){

                    // The title is set before toAudibleOnDemandItem runs. This also changes the
                    // SearchResult held by the feed, so every call writes the title again.
                    res.resource.show = show.title;
                    AudibleOnDemandItem item = res.resource.toAudibleOnDemandItem();
                    // Falls back to the first of the hit's station_codes only when the converted
                    // item has no station code of its own. An empty list leaves the code null.
                    if (item.stationCode == null && res.stationCodes.size() > 0){
                        item.stationCode = res.stationCodes.get(0);
                    }
                    items.add(new PageItem(AUDIBLE, item));

                }

            }

        }

        return items;

    }

    /**
     * Builds the podcasts tab. Show rows come first with no title, then episodes under a shared
     * episodes title. The lists are not capped, have no load-more button, and get dividers only
     * when something is present.
     */
    public List<PageItem> getPodcastsItems(){

        List<PageItem> items = new ArrayList<>();

        List<PageItem> podcasts = getPodcasts();
        List<PageItem> podcastsEpisodes = getPodcastsEpisodes();

        if (!podcasts.isEmpty() || !podcastsEpisodes.isEmpty()){

            items.add(new PageItem(DIVIDER));

            if (!podcasts.isEmpty()) {
                items.addAll(podcasts);
            }
            if (!podcastsEpisodes.isEmpty()) {
                items.add(new PageItem(TITLE, app.getLocalizedString("search_episodes")));
                items.addAll(podcastsEpisodes);
            }

            items.add(new PageItem(DIVIDER));

        }

        return items;

    }

    /**
     * Uses the same lookup as getPodcasts, on the shows feed, which only receives new responses
     * when search runs with shows enabled.
     */
    public List<PageItem> getShows(){

        List<PageItem> items = new ArrayList<>();

        List<SearchFeed.SearchResult> searchResullts = showsFeed.getResults();
        for (SearchFeed.SearchResult res : searchResullts){

            ShowItem show = app.showsFeed.getShowItem(Integer.parseInt(res.entityId));
            if (show != null){

                items.add(new PageItem(SHOW, show));

            }

        }

        return items;

    }

    /**
     * Mirrors getPodcastsEpisodes for the show-episodes feed, including the title write-back and
     * the station-code fallback.
     */
    public List<PageItem> getShowsEpisodes(){

        List<PageItem> items = new ArrayList<>();

        List<SearchFeed.SearchResult> searchResullts = showsEpisodesFeed.getResults();
        for (SearchFeed.SearchResult res : searchResullts){

            if (res.resource != null){

                ShowItem show = app.showsFeed.getShowItem(res.resource.getShowId());
                if (show != null){

                    res.resource.show = show.title;
                    AudibleOnDemandItem item = res.resource.toAudibleOnDemandItem();
                    if (item.stationCode == null && res.stationCodes.size() > 0){
                        item.stationCode = res.stationCodes.get(0);
                    }
                    items.add(new PageItem(AUDIBLE, item));

                }

            }

        }

        return items;

    }

    /**
     * Mirrors getPodcastsItems for shows and their episodes.
     */
    public List<PageItem> getShowsItems(){

        List<PageItem> items = new ArrayList<>();

        List<PageItem> shows = getShows();
        List<PageItem> showsEpisodes = getShowsEpisodes();

        if (!shows.isEmpty() || !showsEpisodes.isEmpty()){

            items.add(new PageItem(DIVIDER));

            if (!shows.isEmpty()) {
                items.addAll(shows);
            }
            if (!showsEpisodes.isEmpty()) {
                items.add(new PageItem(TITLE, app.getLocalizedString("search_episodes")));
                items.addAll(showsEpisodes);
            }

            items.add(new PageItem(DIVIDER));

        }

        return items;

    }

    /**
     * Resolves station hits against allStationsFeed by their numeric entity id and drops ids it
     * does not find.
     */
    public List<PageItem> getStations(){

        List<PageItem> items = new ArrayList<>();

        List<SearchFeed.SearchResult> searchResullts = stationsFeed.getResults();
        for (SearchFeed.SearchResult res : searchResullts){

            StationListItem station = app.allStationsFeed.getStationListItem(Integer.parseInt(res.entityId));
            if (station != null){

                items.add(new PageItem(STATION, station));

            }

        }

        return items;

    }

    /**
     * Builds the stations tab: every resolved station, uncapped, between two dividers, or an empty
     * list when none resolve.
     */
    public List<PageItem> getStationsItems(){

        List<PageItem> items = new ArrayList<>();

        List<PageItem> stations = getStations();

        if (!stations.isEmpty()){

            items.add(new PageItem(DIVIDER));
            items.addAll(stations);
            items.add(new PageItem(DIVIDER));

        }

        return items;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnabledShows() {
        return enabledShows;
    }

    /**
     * Stores the query, then reconfigures and restarts each feed with that query's URL and the
     * same error limit and timeouts. Results from a previous query stay readable until each feed
     * parses its new response.
     */
    public void search(String query){

        latestQuery = query;

        stationsFeed.stopFeed();
        stationsFeed.setUrl(ApiUrls.stationsUrl(query));
        stationsFeed.setMaxLoadErrors(1);
        stationsFeed.setConnectTimeout(40000);
        stationsFeed.setLoadTimeout(40000);
        stationsFeed.setReadTimeout(40000);
        stationsFeed.setUpdateInterval(-1);
        stationsFeed.deleteObserver(this);
        stationsFeed.addObserver(this);
        stationsFeed.startFeed();

        podcastsFeed.stopFeed();
        podcastsFeed.setUrl(ApiUrls.podcastsUrl(query));
        podcastsFeed.setMaxLoadErrors(1);
        podcastsFeed.setConnectTimeout(40000);
        podcastsFeed.setLoadTimeout(40000);
        podcastsFeed.setReadTimeout(40000);
        podcastsFeed.setUpdateInterval(-1);
        podcastsFeed.deleteObserver(this);
        podcastsFeed.addObserver(this);
        podcastsFeed.startFeed();

        podcastsEpisodesFeed.stopFeed();
        podcastsEpisodesFeed.setUrl(ApiUrls.podcastsEpisodesUrl(query));
        podcastsEpisodesFeed.setMaxLoadErrors(1);
        podcastsEpisodesFeed.setConnectTimeout(40000);
        podcastsEpisodesFeed.setLoadTimeout(40000);
        podcastsEpisodesFeed.setReadTimeout(40000);
        podcastsEpisodesFeed.setUpdateInterval(-1);
        podcastsEpisodesFeed.deleteObserver(this);
        podcastsEpisodesFeed.addObserver(this);
        podcastsEpisodesFeed.startFeed();

        // When shows are disabled, the two show feeds are neither stopped nor restarted, so any
        // results they already hold still reach getShows and getShowsEpisodes.
        if (isEnabledShows()) {

            showsFeed.stopFeed();
            showsFeed.setUrl(ApiUrls.showsUrl(query));
            showsFeed.setMaxLoadErrors(1);
            showsFeed.setConnectTimeout(40000);
            showsFeed.setLoadTimeout(40000);
            showsFeed.setReadTimeout(40000);
            showsFeed.setUpdateInterval(-1);
            showsFeed.deleteObserver(this);
            showsFeed.addObserver(this);
            showsFeed.startFeed();

            showsEpisodesFeed.stopFeed();
            showsEpisodesFeed.setUrl(ApiUrls.showsEpisodesUrl(query));
            showsEpisodesFeed.setMaxLoadErrors(1);
            showsEpisodesFeed.setConnectTimeout(40000);
            showsEpisodesFeed.setLoadTimeout(40000);
            showsEpisodesFeed.setReadTimeout(40000);
            showsEpisodesFeed.setUpdateInterval(-1);
            showsEpisodesFeed.deleteObserver(this);
            showsEpisodesFeed.addObserver(this);
            showsEpisodesFeed.startFeed();

        }

    }

    /**
     * A flag is on only for the exact string "true". Null, "TRUE" or "1" all leave it off.
     * enabledShows is read at the next search call, not by feeds that are already running.
     */
    public void setEnabled(String feat_x_search_flag, String feat_x_search_shows_flag){
        enabled      = feat_x_search_flag       != null && feat_x_search_flag.equals("true");
        enabledShows = feat_x_search_shows_flag != null && feat_x_search_shows_flag.equals("true");
    }

    @Override
    public void update(Observable o, Object o1) {
        setChanged();
        notifyObservers();
    }

}
