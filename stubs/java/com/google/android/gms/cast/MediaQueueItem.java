/*
 * Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which is not served
 * here: the members the player framework calls, with plain in-memory behaviour.
 */
package com.google.android.gms.cast;

/** One entry of the receiver's media queue. */
public final class MediaQueueItem {
    private final MediaInfo media;

    public MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }
}
