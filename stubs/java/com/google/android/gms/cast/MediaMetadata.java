/*
 * Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which is not served
 * here: the members the player framework calls, with plain in-memory behaviour.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/** Title, subtitle and other string values of cast media, with its images. */
public final class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final int mediaType;
    private final Bundle values = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata() {
        this(MEDIA_TYPE_GENERIC);
    }

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public List<WebImage> getImages() {
        return images;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }
}
