/*
 * Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which is not served
 * here: the members the player framework calls, with plain in-memory behaviour.
 */
package com.google.android.gms.cast;

import java.util.Locale;

/** The media-route control category of a receiver application. */
public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId.toUpperCase(Locale.ROOT);
    }
}
