/*
 * Reads a JSON array of audio items, keeps them sorted newest first, groups them by season number
 * and serves filtered or sorted views of them to the page. Each parseData call appends to
 * allAudibles, so successive pages build up until clear() is called, while the season map is
 * rebuilt from the whole list on every parse. handleHeaders tracks pagination from the response
 * headers, which hasNextPage and getNextPage then report. Observers receive the season map on
 * success or the exception on failure. The methods that return displayAudibles all refill and
 * return the same list instance, so a later call changes any list an earlier call returned.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import okhttp3.Headers;

import com.google.gson.Gson;



import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import app.advert.Feed;

public class AudiblesFeed extends Feed {

    private Gson gson = new Gson();
    /**
     * Holds every item accepted across parses, sorted by publishedAt with the newest first.
     */
    public ArrayList<AudibleItem> allAudibles;

    public HashMap<Integer,ArrayList<AudibleItem>> audibles; // items grouped by season
    /**
     * A single output list that is reused; it is cleared and refilled by getAllAudibles,
     * getAudibles, getAudiblesBySeason and updateAllAudibles.
     */
    public ArrayList<AudibleItem> displayAudibles;

    /**
     * Used by parseData's sort to turn publishedAt strings into dates.
     */
    public static final SimpleDateFormat PUBLISHED_AT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The season given to items that carry no podcastEpisode data.
     */
    public static final int DEFAULT_SEASON = 1;
    /**
     * The highest season number seen so far; it stays -1 until a parse adds items and is never
     * lowered afterwards.
     */
    public int defaultSeason = -1;
    public ShowItem show = null;
    public boolean loaded = false;

    // pagination
    private int paginationCount = 0;
    /**
     * paginationCurrent is the page just loaded and paginationNext the page to request next;
     * hasNextPage is true only while next is greater than current.
     */
    private int paginationCurrent = 0;
    private int paginationNext = 1; // default should be 1
    private int paginationPerPage = 0;
    private int paginationTotal = 0;

    public AudiblesFeed() {
        super();

        allAudibles = new ArrayList<>();
        audibles = new HashMap<>();
        displayAudibles = new ArrayList<>();
    }

    public void clear() {
        // Empties only allAudibles; the season map and displayAudibles keep their contents until
        // the next parse or refill.
        allAudibles.clear();
    }

    public ArrayList<AudibleItem> getAllAudibles() {
        AppLog.debug("AUD getAudibles()");

        displayAudibles.clear();

        if(allAudibles != null) {
            displayAudibles.addAll(allAudibles);
        }

        return displayAudibles;
    }

    public AudibleItem getAudibleByEpisodeId(int episodeId) {
        AppLog.debug("AUD getAudibleByEpisodeId(" + episodeId + ")");

        if(allAudibles != null) {
            for (AudibleItem ai : allAudibles) {
                // Compares the numeric getId() value, not the string id field.
                if (ai.getId() == episodeId) return ai;
            }
        }
        return null;
    }

    public AudibleItem getAudibleById(String audibleId) {
        AppLog.debug("AUD getAudibleById(" + audibleId + ")");

        for (AudibleItem ai : allAudibles) {

            // Matches when both ids are equal, or when both are null.
            if (ai.id != null && audibleId != null && ai.id.equals(audibleId)) {
                return ai;
            } else if (ai.id == null && audibleId == null) {
                return ai;
            }
        }
        return null;
    }

    public ArrayList<AudibleItem> getAudibles(AudibleOnDemandItem item, int maxAudibles, String stationCode) {
        AppLog.debug("AUD getAudibles()");

        AppLog.debug("AUD maxAudibles: " + maxAudibles);
        AppLog.debug("AUD stationCode: " + stationCode);

        displayAudibles.clear();

        if(allAudibles != null) {
            for (AudibleItem a : allAudibles) {

                // A non-null stationCode keeps only items from that station; a null stationCode
                // keeps items from every station.
                if(stationCode != null && !stationCode.equals(a.getStationCode())) continue;

                // Skips the now-playing item by comparing its string id with the decimal form of
                // each item's getId(); item.id must be non-null when item is given.
                if( null != item && item.id.equals(String.valueOf(a.getId()))) { // if same as main now playing

                }
                else {
                    displayAudibles.add(a);

                    // The limit is checked only by equality right after an add, so a maxAudibles
                    // of 0 or below never matches and every item that passes the filters is
                    // returned.
                    if (displayAudibles.size() == maxAudibles) break;
                }
            }
        }

        return displayAudibles;
    }

    public ArrayList<AudibleItem> getAudiblesBySeason(int currentSeason) {
        AppLog.debug("AUD getAudiblesBySeason(" + currentSeason + ")");

        displayAudibles.clear();

        // A season of -1 means all episodes; an unknown season number leaves the list empty, and
        // the sort below still runs.
        if(currentSeason == -1 || audibles.containsKey(currentSeason)) {
            displayAudibles.addAll(currentSeason == -1 ? allAudibles : audibles.get(currentSeason));
        }

        if(show != null) {

            AppLog.debug(new StringBuilder("AUD show.type: "), show.type);

            // The sort follows show.type; show.type, and for podcasts show.podcastChannel and its
            // episode type, must be non-null. Other show types keep the current order, which for
            // -1 is newest first.
            if (show.type.equals("boxset")) {
                Collections.sort(displayAudibles, boxsetComparator);
            }
            else if (show.type.equals("listenagain")) {

                Collections.sort(displayAudibles, listenAgainComparator);
            }
            else if(show.type.equals("podcast")) {

                if(show.podcastChannel.podcastChannelEpisodeType.equals("serial")) {
                    Collections.sort(displayAudibles, podcastSerialComparator);
                }
                else {
                    Collections.sort(displayAudibles, podcastEpisodicComparator);
                }
            }
        }

        return displayAudibles;
    }

    public ArrayList<AudibleItem> getAudiblesTeasers() {

        AppLog.debug("AUD getAudiblesTeasers()");

        ArrayList<AudibleItem> audiblesTeasers = new ArrayList<>();

        for (AudibleItem ai : allAudibles) {
            if (ai.isTeaser()) {
                audiblesTeasers.add(ai);
            }
        }

        return audiblesTeasers;
    }

    public int getDefaultSeason() {
        return defaultSeason;
    }

    public int getNextPage() {
        return paginationNext;
    }

    public ArrayList<Integer> getSeasonNumbers() {
        AppLog.debug("AUD getSeasonNumbers()");

        ArrayList<Integer> seasonNumbers = new ArrayList<>();

        // Collects the season keys currently present in the map.
        for (Map.Entry<Integer, ArrayList<AudibleItem>> row : audibles.entrySet()) {
            seasonNumbers.add(row.getKey());
        }

        // sort in reverse
        Collections.sort(seasonNumbers, Collections.reverseOrder());
        // add all episodes marker
        seasonNumbers.add(-1);

        // For example, keys {1, 3, 2} give [3, 2, 1, -1]; the trailing -1 is the "all episodes"
        // entry that getAudiblesBySeason understands.
        return seasonNumbers;
    }

    @Override
    public void handleHeaders(Headers headers) {

        AppLog.debug("AUD handleHeaders()");

        // A missing or non-numeric header makes parseInt throw; the empty catch then keeps the
        // previous value.
        String s = headers.get("Pagination-Count");
        try {
            paginationCount = Integer.parseInt(s);
        }
        catch (Exception e) {}

        // This must run before Pagination-Next is read, because the page just loaded is the one
        // that was "next". Example: the first response carries Pagination-Next 2, so current
        // becomes 1 and next 2, and hasNextPage is true. A final page without the header sets next
        // to 0, so hasNextPage becomes false.
        paginationCurrent = paginationNext;

        if(headers.get("Pagination-Next") != null) {
            s = headers.get("Pagination-Next");
            try {
                paginationNext = Integer.parseInt(s);
            } catch (Exception e) {
            }
        }
        else {
            paginationNext = 0;
        }

        s = headers.get("Pagination-PerPage");
        try {
            paginationPerPage = Integer.parseInt(s);
        }
        catch (Exception e) {}

        s = headers.get("Pagination-Total");
        try {
            paginationTotal = Integer.parseInt(s);
        }
        catch (Exception e) {}

        AppLog.debug("AUD Headers");
        AppLog.debug("AUD paginationCurrent: " + paginationCurrent);
        AppLog.debug("AUD paginationNext: " + paginationNext);
    }

    public boolean hasAudibles() {
        return ((allAudibles != null) && (allAudibles.size() > 0));
    }

    public boolean hasMultipleSeasons() {
        return audibles.size() > 1;
    }

    public boolean hasNextPage() {
        // Before any headers arrive, next is 1 and current 0, so this reports true.
        return paginationNext > paginationCurrent;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Parses the JSON data
     *
     * @param dataStream input stream with raw data
     */
    @Override
    public void parseData(InputStream dataStream) {

        AppLog.debug("AUD parseData()");
        AppLog.debug("AUD url: " + getUrl());

        // Loaded is set before parsing, so it stays true even if parsing then fails.
        loaded = true;

        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(dataStream));

            Type type = new TypeToken<ArrayList<AudibleItem>>(){}.getType();

            // Only the season map is reset here; allAudibles keeps items from earlier pages and
            // the new ones are appended to it.
            audibles.clear();

            ArrayList<AudibleItem> als = gson.fromJson(r, type);

            final ListenMainApplication appl = (ListenMainApplication) MainApplication.instance;

            final boolean premiumEnabled = appl.isPremiumEnabled();

            for (AudibleItem ai : als) {

                // Premium-only items are dropped when the app does not have premium enabled.
                if(!premiumEnabled && ai.isPremiumOnly) continue;

                allAudibles.add(ai);
            }

            // sort by pub date newest to oldest
            Collections.sort(allAudibles, new Comparator<AudibleItem>() {
                @Override
                public int compare(AudibleItem lhs, AudibleItem rhs) {

                    try {
                        // Comparing rhs to lhs orders the list newest first; if either date fails
                        // to parse, the pair counts as equal.
                        return PUBLISHED_AT_SDF.parse(rhs.publishedAt).compareTo(PUBLISHED_AT_SDF.parse(lhs.publishedAt));
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });

            // Regroups every item, earlier pages included, because the map was cleared above.
            for(AudibleItem a : allAudibles) {

                    if(show != null) a.show = show.title;

                    int currentSeason;

                    if(a.podcastEpisode != null) {

                        currentSeason = a.podcastEpisode.podcastSeasonNumber;
                    }
                    else {

                        currentSeason = DEFAULT_SEASON; // set to season one as default
                    }

                    // Tracks the highest season number as the default to show; items without
                    // podcast data count as season 1.
                    if(currentSeason > defaultSeason) {

                        defaultSeason = currentSeason;
                    }

                    ArrayList<AudibleItem> list = audibles.get(currentSeason);

                    if(list == null) {

                        list = new ArrayList<>();
                        AppLog.debug("AUD Adding season: " + currentSeason);
                        audibles.put(currentSeason, list);
                    }

                    list.add(a);
            }

            AppLog.debug("AUD allAudibles.size(): " + allAudibles.size());
        } catch (Exception e) {
            // On failure observers get the exception, and the return skips the success
            // notification; any items already appended to allAudibles stay there.
            AppLog.error(e, new StringBuilder("AUD Exception: "));
            setChanged();
            notifyObservers(e);
            return;
        }
        setChanged();
        notifyObservers(audibles);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setShow(ShowItem show) {
        this.show = show;
    }

    @Override
    public void startFeed() {
        // Resetting this before the fetch starts makes isLoaded read false until parseData runs.
        loaded = false;
        super.startFeed();
    }
    
    public void updateAllAudibles() {
        AppLog.debug("AUD updateAllAudibles()");

        // Does the same refill as getAllAudibles, but without returning the list.
        displayAudibles.clear();

        if(allAudibles != null) {
            displayAudibles.addAll(allAudibles);
        }
    }

    /**
     * These comparators compare getPubDate strings ("d MMM") as text, not as dates; the box set,
     * listen-again and episodic ones put rhs first for a descending order.
     */
    private Comparator<AudibleItem> boxsetComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem lhs, AudibleItem rhs) {

            return rhs.getPubDate().compareTo(lhs.getPubDate());
        }
    };

    private Comparator<AudibleItem> listenAgainComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem lhs, AudibleItem rhs) {

            return rhs.getPubDate().compareTo(lhs.getPubDate());
        }
    };

    private Comparator<AudibleItem> podcastEpisodicComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem lhs, AudibleItem rhs) {

            return rhs.getPubDate().compareTo(lhs.getPubDate());
        }
    };

    private Comparator<AudibleItem> podcastSerialComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem lhs, AudibleItem rhs) {

            // Serial podcasts use the opposite operand order, which gives an ascending order.
            return lhs.getPubDate().compareTo(rhs.getPubDate());
        }
    };

}
