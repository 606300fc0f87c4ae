/*
 * Application subclass that hands the listen framework this app's fixed values and concrete
 * classes. The home class is the intro activity, the on-demand class is the on-demand service, the
 * player class is the intent receiver, and the settings class is the streaming service. The brand
 * code is a configuration address. onAudioPreviewStopped does nothing here.
 */
package com.cyrolio.freeradio;

import com.bratebex.listen.controller.ListenMainApplication;
import com.cyrolio.freeradio.receiver.StreamingIntentReceiver;

public class Application extends ListenMainApplication {
    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final String getAppId() {
        return "fre";
    }

    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final Class getHomeClass() {
        return BauerIntroActivity.class;
    }

    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final Class getOnDemandClass() {
        return BauerOnDemandService.class;
    }

    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final Class getPlayerClass() {
        return StreamingIntentReceiver.class;
    }

    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final String getBrandCode() {
        // The brand code is a full address of an XML configuration document, not a short code like
        // the "fre" app id.
        return "https://apps1.stationconfig.example/startup/radio/stationapps/radio_fre_android_config_8_0.xml";
    }

    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final Class getSettingsClass() {
        return BauerStreamingService.class;
    }

    @Override // com.bratebex.listen.controller.ListenMainApplication
    public final void onAudioPreviewStopped() {
    }
}
