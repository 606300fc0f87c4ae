/*
 * Receives the text-to-speech engine's initialisation callback and only logs the status code it is
 * given.
 */
package com.renvolia.framework.androidauto;

import com.google.android.gms.internal.ads.AppLog;

import android.speech.tts.TextToSpeech;

public final class AndroidAutoTtsInitListener implements TextToSpeech.OnInitListener {

    @Override
    public final void onInit(int status) {
        AppLog.debug("TTS init status: " + status);
        return;
    }
}
