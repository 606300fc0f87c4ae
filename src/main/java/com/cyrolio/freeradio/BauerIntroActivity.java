/*
 * Splash screen that answers each of its base class's questions by forwarding to the listenApp
 * object. The mapping crosses names: the app id comes from getBrandCode, the site URL from
 * getAppId, the intro class from getSettingsClass, and the tablet class from getHomeClass.
 * getLogoResId also calls onAudioPreviewStopped before returning a raw resource id, so every logo
 * lookup runs that hook.
 */
package com.cyrolio.freeradio;

import android.os.Bundle;

import app.launch.SplashActivity;

import uk.co.freeradio.R;

public class BauerIntroActivity extends SplashActivity {
    @Override
    public final String getAppId() {
        return listenApp.getBrandCode();
    }

    @Override
    public final Class getPlayerActivityClass() {
        return listenApp.getPlayerClass();
    }

    @Override
    public final int getLogoResId() {
        listenApp.onAudioPreviewStopped();
        return R.raw.bauer_fre_android_config_8_0;
    }

    @Override
    public final Class getHomeActivityClass() {
        return listenApp.getOnDemandClass();
    }

    @Override
    public final Class getIntroActivityClass() {
        return listenApp.getSettingsClass();
    }

    @Override
    public final String getSiteUrl() {
        return listenApp.getAppId();
    }

    @Override
    public final Class getTabletActivityClass() {
        return listenApp.getHomeClass();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
