package com.ad.core.adFetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ad.core.AdSDK;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adManager.AdManager;
import com.ad.core.adManager.AdManagerListener;
import com.ad.core.module.AdDataForModules;
import com.obleno.common.analytics.AnalyticsCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServerApi;
import standin.StandInServer;

/** Client-side ads fetched through a Wrapper, played by the SDK's ExoPlayer ad player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRequestConnectionTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        AdServerApi.install();
    }

    @Test
    public void wrapperIsFollowedAndTheAdPlaysWithItsPings() {
        StandInServer.requests().clear();
        AdSDK.INSTANCE.setApplicationContext(RuntimeEnvironment.getApplication());
        AdSDK.INSTANCE.setAnalytics(new AnalyticsCollector());
        AdManager[] manager = new AdManager[1];
        AdRequest request = new AdRequest.Builder().withUrlString("https://ads.audioad.example/vast/wrapper.xml").build();
        new AdRequestConnection(request).requestAds((adManager, error) -> {
            manager[0] = adManager;
            return Unit.INSTANCE;
        });
        assertTrue(waitFor(() -> manager[0] != null));
        List<? extends Object> ads = manager[0].getAds();
        assertEquals(1, ads.size());
        AdDataForModules ad = (AdDataForModules) ads.get(0);
        assertEquals("https://ads.audioad.example/media/spot.wav", ad.getMediaUrlString());
        assertEquals(1, ad.getWrapperAds().size());

        List<String> events = new ArrayList<>();
        AdManagerListener listener = new AdManagerListener() {
            @Override public void onEventReceived(AdManager adManager, AdEvent event) { events.add(event.getType().toString()); }
            @Override public void onEventErrorReceived(AdManager adManager, AdDataForModules ad, Error error) { events.add("error:" + error.getMessage()); }
        };
        manager[0].setListener(listener);
        manager[0].prepare();
        manager[0].play();
        assertTrue(waitFor(() -> !StandInServer.requests("/track/complete").isEmpty()));
        assertEquals(Arrays.asList("FirstAdWillInitialize", "Initialized", "PreparingForPlay", "ReadyForPlay", "DidStartPlaying",
                "FirstQuartile", "Midpoint", "ThirdQuartile", "Complete", "DidFinishPlaying", "Completed", "AllAdsCompleted"), events);
        assertEquals("https://ads.audioad.example/media/spot.wav", StandInServer.requests("/track/impression").get(0).getRequestUrl().queryParameter("asset"));
        assertEquals(1, StandInServer.requests("/track/midpoint").size());
        assertEquals(1, StandInServer.requests("/track/wrapper-impression").size());
        assertEquals(1, StandInServer.requests("/track/wrapper-complete").size());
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
