package com.bratebex.listen.model.migration;

import java.util.ArrayList;
import java.util.List;

/**
 * The move to another app, set from the init feed: with status "on" users are sent to the store
 * page of the other app; with "skip" (or when they are in a skip segment) they may go on using
 * this one. Segments under "on", when given, limit the move to users in them.
 */
public class MigrationManager {
    private static MigrationManager instance;

    private String status;
    private MigrationItem item = new MigrationItem();
    private final List<String> segmentsOn = new ArrayList<>();
    private final List<String> segmentsSkip = new ArrayList<>();
    private boolean skipping = false;

    public static synchronized MigrationManager getInstance() {
        if (instance == null) {
            instance = new MigrationManager();
        }
        return instance;
    }

    /** Forgets the migration before the init feed gives it again. */
    public void init() {
        status = null;
        item = new MigrationItem();
        segmentsOn.clear();
        segmentsSkip.clear();
    }

    public boolean isOff() {
        if (status == null || status.equalsIgnoreCase("off")) {
            return true;
        }
        return !segmentsOn.isEmpty() && !MigrationSegments.contains(segmentsOn);
    }

    public boolean canSkip() {
        return "skip".equalsIgnoreCase(status) || MigrationSegments.contains(segmentsSkip);
    }

    public boolean isSkipping() {
        return skipping;
    }

    public void setSkipping(boolean skipping) {
        this.skipping = skipping;
    }

    public MigrationItem getMigrationItem() {
        return item;
    }

    public String getMigrationUrl() {
        return item.playStoreUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        item.title = title;
    }

    public void setDescription(String description) {
        item.description = description;
    }

    public void setAppIconUrl(String appIconUrl) {
        item.appIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        item.appName = appName;
    }

    public void setAppPublisher(String appPublisher) {
        item.appPublisher = appPublisher;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        item.playStoreUrl = playStoreUrl;
    }

    public void setPlayStoreButtonText(String playStoreButtonText) {
        item.playStoreButtonText = playStoreButtonText;
    }

    public void addSegmentOn(String segment) {
        segmentsOn.add(segment);
    }

    public void addSegmentSkip(String segment) {
        segmentsSkip.add(segment);
    }
}
