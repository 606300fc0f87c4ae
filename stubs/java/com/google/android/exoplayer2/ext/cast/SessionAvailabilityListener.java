/* Stand-in for ExoPlayer's cast extension (extension-cast), which is not served here. */
package com.google.android.exoplayer2.ext.cast;

/** Told when a Cast session starts or ends. */
public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
