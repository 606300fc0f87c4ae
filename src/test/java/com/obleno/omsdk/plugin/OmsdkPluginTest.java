package com.obleno.omsdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ad.core.AdSDK;
import com.ad.core.adFetcher.AdRequest;
import com.ad.core.adFetcher.AdRequestConnection;
import com.ad.core.adFetcher.model.Ad;
import com.ad.core.adFetcher.model.JavaScriptResource;
import com.ad.core.adFetcher.model.Verification;
import com.ad.core.adManager.AdManager;
import com.iab.omid.library.standin.adsession.AdSession;
import com.obleno.core.zc.ZCManager;
import com.obleno.core.zc.model.ZCConfig;
import com.obleno.common.video.AdVideoState;

import f6.OmsdkVideoTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;
import omsdk.OmsdkModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServerApi;
import standin.StandInServer;

/** Open Measurement: an ad whose VAST names a verification script is measured through the SDK's OM SDK plugin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OmsdkPluginTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        AdServerApi.install();
    }

    @Test
    public void playingAdIsMeasuredFromStartToFinish() {
        StandInServer.requests().clear();
        AdSDK.INSTANCE.setApplicationContext(null); // a fresh SDK start, whatever ran before in this sandbox
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        ZCManager.INSTANCE.setZcConfig(new ZCConfig()); // the remote config starts the enabled modules
        AdManager[] manager = new AdManager[1];
        AdRequest request = new AdRequest.Builder().withUrlString("https://ads.audioad.example/vast/measured.xml").build();
        new AdRequestConnection(request).requestAds((adManager, error) -> {
            manager[0] = adManager;
            return Unit.INSTANCE;
        });
        assertTrue(waitFor(() -> manager[0] != null));
        int before = AdSession.getAdSessions().size();
        manager[0].prepare();
        manager[0].play();
        assertTrue(waitFor(() -> !StandInServer.requests("/track/complete").isEmpty()));
        List<AdSession> sessions = AdSession.getAdSessions();
        assertTrue(waitFor(() -> sessions.size() == before + 1 && sessions.get(before).isFinished()));
        AdSession session = sessions.get(before);
        assertTrue(session.isStarted());
        assertEquals(Arrays.asList("loaded:{\"skippable\":false,\"autoPlay\":true,\"position\":\"standalone\"}", "impression",
                "start:{\"duration\":2.0,\"mediaPlayerVolume\":1.0}", "firstQuartile", "midpoint", "thirdQuartile", "complete"), session.getEvents());
    }

    /** A video ad whose view is missing still starts; a repeated player state is sent once, none after the end. */
    @Test
    public void videoPlayerStatesAreSentOnceAndNoneAfterTheEnd() {
        OmsdkModel model = new OmsdkModel(RuntimeEnvironment.getApplication());
        model.initialize();
        model.setupOmsdkFactories();
        Verification verification = new Verification("vendor-1", Collections.singletonList(new JavaScriptResource("omid", true, "https://ads.audioad.example/verify/omid.js")), "{}");
        model.setupAndStartOmsdkTracking(Collections.singletonList(verification), Ad.AdType.VIDEO, "ad-v", 5.0, 10.0, 0.5f, -99);
        OmsdkVideoTracker tracker = (OmsdkVideoTracker) model.getTracker();
        tracker.onVideoStateChanged(-99, AdVideoState.FULLSCREEN);
        tracker.onVideoStateChanged(-99, AdVideoState.FULLSCREEN);
        tracker.onVideoStateChanged(-98, AdVideoState.MINIMIZED);
        model.onSkip();
        model.finishOmsdkTracking();
        tracker.onVideoStateChanged(-99, AdVideoState.NORMAL);
        model.onSkip();
        ShadowLooper.idleMainLooper();
        AdSession session = tracker.getAdSession();
        assertTrue(session.isFinished());
        assertNull(session.getAdView());
        assertEquals(Arrays.asList("loaded:{\"skippable\":true,\"skipOffset\":5.0,\"autoPlay\":true,\"position\":\"standalone\"}", "impression",
                "start:{\"duration\":10.0,\"mediaPlayerVolume\":0.5}", "playerStateChange:fullscreen", "skipped"), session.getEvents());
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
