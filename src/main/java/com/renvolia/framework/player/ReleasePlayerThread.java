package com.renvolia.framework.player;

import com.google.android.gms.internal.ads.AppLog;
import android.media.MediaPlayer;


public final class ReleasePlayerThread extends Thread {

    /**
     * The player to reset and release.
     */
    private final MediaPlayer player;

    /**
     * @param player player instance to be released
     */
    public ReleasePlayerThread(final MediaPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            // reset runs before release; if reset fails, the error is logged and release still
            // runs.
            player.reset();
        } catch (final Exception e) {
            AppLog.error("Exception: " + e.getMessage());
        }
        // An exception from release is not caught and ends this thread.
        player.release();
    }

}
