package com.obleno.obfuscated.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ad.core.AdSDK;
import com.google.protobuf.CodedInputStream;
import com.obleno.common.analytics.AnalyticsEvent;
import com.obleno.mercury.plugin.config.ConfigMercuryAnalyticsPlugin;
import com.obleno.core.zc.ZCManager;
import com.obleno.core.zc.model.ZCConfig;
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdAnalyticsApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MercuryAnalyticsConnectorTest {

    /** With Mercury in the remote config, a VAST start of the first ad is stored with its ad-break start, and the batch of two is uploaded. */
    @Test
    public void eventsAreBatchedStoredAndUploaded() throws Exception {
        AdAnalyticsApi.install();
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validatedWifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(validatedWifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(validatedWifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validatedWifi);
        try {
            WorkManager.getInstance(context); // kept from another test class of this sandbox
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder()
                    .setExecutor(worker).setTaskExecutor(worker).build());
        }
        AdSDK.INSTANCE.setApplicationContext(null);
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        ZCManager.INSTANCE.setZcConfig(new ZCConfig(Collections.singletonMap("mercury",
                new ConfigMercuryAnalyticsPlugin("http://mercury.audioad.example/events", 2)), null));

        Map<String, Object> params = new HashMap<>();
        params.put("event", "start");
        params.put("adSequence", 1);
        params.put("adId", "ad-1");
        AdSDK.INSTANCE.getAnalytics().log(new AnalyticsEvent("trigger-vast-event", "ad-manager", params));
        AdSDK.INSTANCE.getAnalytics().log(new AnalyticsEvent("unknown-event", "ad-manager", Collections.emptyMap()));

        assertTrue(waitFor(() -> !StandInServer.requests("/events").isEmpty()));
        RecordedRequest request = StandInServer.requests("/events").get(0);
        JSONArray events = new JSONObject(request.getBody().readUtf8()).getJSONArray("events");
        assertEquals(2, events.length());
        JSONObject start = new JSONObject(new String(Base64.decode(events.getJSONObject(0).getString("payload"), 0), "UTF-8"));
        JSONObject breakStart = new JSONObject(new String(Base64.decode(events.getJSONObject(1).getString("payload"), 0), "UTF-8"));
        assertEquals("START", start.getString("event"));
        assertEquals("AD_BREAK_START", breakStart.getString("event"));
        assertEquals("ad-1", breakStart.getString("adId"));
        assertEquals("sxmp_pax_beta1_media_ad_lifecycle", events.getJSONObject(0).getString("topic"));
        CodedInputStream fields = CodedInputStream.newInstance(Base64.decode(events.getJSONObject(0).getString("clientFields"), 0));
        assertEquals(13, fields.readTag()); // volume: -1 (no volume param)
        assertEquals(-1f, fields.readFloat(), 0f);
        assertTrue(waitFor(() -> worker.submit(() -> MercuryEventDatabase.Companion.getInstance().mercuryEventDao().getEvents(10).isEmpty()).get()));
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }
}
