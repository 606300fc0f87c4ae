package com.bratebex.listen.model.migration;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotion of the other app, set from the init feed: its status names how it is shown
 * ("fullscreen" or "drawer", anything else hides it), and its frequency every how many app starts.
 * Segments under "on", when given, limit it to users in them.
 */
public class MigrationPromoManager {
    public enum PromotionType {
        NONE,
        FULL_SCREEN,
        DRAWER
    }

    private static MigrationPromoManager instance;

    private String status;
    private int frequency = 1;
    private MigrationPromoItem item = new MigrationPromoItem();
    private final List<String> segmentsOn = new ArrayList<>();

    public static synchronized MigrationPromoManager getInstance() {
        if (instance == null) {
            instance = new MigrationPromoManager();
        }
        return instance;
    }

    /** Forgets the promotion before the init feed gives it again. */
    public void init() {
        status = null;
        frequency = 1;
        item = new MigrationPromoItem();
        segmentsOn.clear();
    }

    /** How the promotion is to be shown at this start, or NONE. */
    public PromotionType showDialog() {
        PromotionType type = PromotionType.NONE;
        if ("fullscreen".equalsIgnoreCase(status)) {
            type = PromotionType.FULL_SCREEN;
        } else if ("drawer".equalsIgnoreCase(status)) {
            type = PromotionType.DRAWER;
        }
        if (type == PromotionType.NONE || frequency <= 0 || (!segmentsOn.isEmpty() && !MigrationSegments.contains(segmentsOn))) {
            return PromotionType.NONE;
        }
        ListenMainApplication app = ListenMainApplication.getInstance();
        int starts = app.settings.contains("appStarts") ? app.settings.getInt("appStarts") : 1;
        return starts % frequency == 0 ? type : PromotionType.NONE;
    }

    public MigrationPromoItem getItem() {
        return item;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFrequency(String frequency) {
        try {
            this.frequency = Integer.parseInt(frequency.trim());
        } catch (NumberFormatException e) {
            this.frequency = 0;
        }
    }

    public void setTitle(String title) {
        item.title = title;
    }

    public void setDescription(String description) {
        item.description = description;
    }

    public void setHeroImageUrl(String heroImageUrl) {
        item.heroImageUrl = heroImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        item.imageUrl = imageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        item.iconImageUrl = iconImageUrl;
    }

    public void setPromoUrl(String promoUrl) {
        item.promoUrl = promoUrl;
    }

    public void setPromoButtonText(String promoButtonText) {
        item.promoButtonText = promoButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        item.cancelButtonText = cancelButtonText;
    }

    public void addSegmentOn(String segment) {
        segmentsOn.add(segment);
    }
}
