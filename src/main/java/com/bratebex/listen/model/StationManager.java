package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import util.NetworkUtils;

/**
 * The station being listened to: choosing it, moving to the next or previous one, its stream
 * quality, and skipping tracks. A premium user gets the station's premium streams, and may skip a
 * track where the station list allows it (hlsDvrSkipEnabled on HLS stations, rcsSkipEnabled on
 * the others) while StationSkipManager has skips left this hour.
 */
public class StationManager {
    private static StationManager instance;

    private boolean trackSkipped = false;

    public static synchronized StationManager getInstance() {
        if (instance == null) {
            instance = new StationManager();
        }
        return instance;
    }

    private ListenMainApplication app() {
        return ListenMainApplication.getInstance();
    }

    /** Starts the hourly skip allowance once the app has started. */
    public void init() {
        StationSkipManager.getInstance().startSkipLimitTimer();
    }

    /** Makes station the current one; null is ignored. */
    public void setCurrentStation(StationItem station) {
        if (station == null) {
            return;
        }
        ListenMainApplication app = app();
        if (app.currentStation != station) {
            app.previousStation = app.currentStation;
        }
        // another station's recent tracks go; the same station re-read from a reloaded init feed (after login) keeps them
        if (app.currentStation == null || !app.currentStation.getId().equals(station.getId())) {
            TracklistManager.getInstance().clean();
        }
        app.currentStation = station;
        app.stationColor = app.getPrimaryColor();
        resetHlsInfo();
    }

    /** Makes the station the current one and plays it; autoPlay=false only prepares it. */
    public void changeStation(StationItem station, boolean autoPlay) {
        setCurrentStation(station);
        initStream(station.getId());
        if (autoPlay) {
            app().play();
        }
    }

    /** Hands the current station's streams to the player, the premium ones to premium users. */
    public void initStream(String stationId) {
        ListenMainApplication app = app();
        StationItem station = app.initFeed.getStation(stationId);
        if (station == null) {
            return;
        }
        String hq;
        String lq;
        if (isPremium() && station.hasPremiumHLSUrls()) {
            hq = station.getPremiumHLSHqUrl();
            lq = station.getPremiumHLSLqUrl();
        } else if (isPremium() && station.hasPremiumUrls()) {
            hq = station.getPremiumHqUrl();
            lq = station.getPremiumLqUrl();
        } else if (station.hasHLSUrls()) {
            hq = station.getHLSHqUrl();
            lq = station.getHLSLqUrl();
        } else {
            hq = station.getHqUrl();
            lq = station.getLqUrl();
        }
        app.playStream(station.getRootAttribute("name"), station.getDescription(), hq, lq, isHq());
    }

    /** True when the user gets premium streams. */
    public boolean isPremium() {
        return app().isPremiumUser();
    }

    /** High quality on Wi-Fi, or on mobile data when the user allows it. */
    public boolean isHq() {
        ListenMainApplication app = app();
        return NetworkUtils.isWifiConnected(app) || app.settings.getBoolean("hqOnMobileData");
    }

    public boolean isHls() {
        StationItem station = app().currentStation;
        return station != null && station.isHLS();
    }

    public boolean isLive() {
        return StationSkipManager.getInstance().isLive();
    }

    /** The current station as the station list has it, or null. */
    private StationListItem currentListItem() {
        ListenMainApplication app = app();
        return app.currentStation != null ? app.allStationsFeed.getStationListItem(app.currentStation.getId()) : null;
    }

    public boolean isHlsDvrSkipEnabled() {
        StationListItem item = currentListItem();
        return isHls() && item != null && item.hlsDvrSkipEnabled == 1;
    }

    public boolean isRcsSkipEnabled() {
        StationListItem item = currentListItem();
        return !isHls() && item != null && item.rcsSkipEnabled == 1;
    }

    public boolean isSkipEnabled() {
        return isHlsDvrSkipEnabled() || isRcsSkipEnabled();
    }

    /** True after a track was skipped, until the player returns to live. */
    public boolean isSkipTrack() {
        return trackSkipped;
    }

    /** True when the station lets a track be skipped and skips are left this hour; the skip button then shows, to a listener without premium as an offer of premium. */
    public boolean canSkip() {
        return isSkipEnabled() && StationSkipManager.getInstance().getSkipsAvailable() > 0;
    }

    /** Skips the playing track for a premium user; false when no skip is allowed. */
    public boolean skipTrack() {
        if (!canSkip() || !app().isPremiumUser()) {
            return false;
        }
        StationSkipManager.getInstance().decrementSkipsAvailable();
        StationSkipManager.getInstance().setTrackStartTimestamp(System.currentTimeMillis());
        trackSkipped = true;
        app().skipForward();
        return true;
    }

    public void returnToLive() {
        resetHlsInfo();
        ListenMainApplication app = app();
        if (app.currentStation != null) {
            initStream(app.currentStation.getId());
            app.play();
        }
    }

    public void resetHlsInfo() {
        trackSkipped = false;
        StationSkipManager.getInstance().setLive();
    }

    public void next() {
        move(1);
    }

    public void previous() {
        move(-1);
    }

    /** Plays the station before or after the current one, going round the list. */
    private void move(int step) {
        ListenMainApplication app = app();
        StationItem[] stations = app.initFeed.getStations();
        if (stations == null || stations.length == 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < stations.length; i++) {
            if (stations[i] == app.currentStation) {
                index = i;
            }
        }
        int next = ((index + step) % stations.length + stations.length) % stations.length;
        app.stopPlayback();
        changeStation(stations[next], true);
        app.sendStreamStart();
    }
}
