/*
 * Logs every MediaPlayer info event with its what and extra codes, then returns false so the event
 * is reported as not handled.
 */
package com.renvolia.framework.controller.activity;

import android.media.MediaPlayer;

import com.google.android.gms.internal.ads.AppLog;

public final class AdvertInfoListener implements MediaPlayer.OnInfoListener {

    public AdvertInfoListener() { }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        AppLog.debug("onInfo [" + what + "] with extra [" + extra + "]");
    return (false);
  }
}
