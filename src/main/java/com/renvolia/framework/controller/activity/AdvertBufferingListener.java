/*
 * Logs each buffering progress update from a MediaPlayer as a percentage and takes no other action
 * on playback.
 */
package com.renvolia.framework.controller.activity;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;

public final class AdvertBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    public AdvertBufferingListener() { }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        AppLog.debug("onBufferingUpdate (" + percent + "%)");
  }
}
