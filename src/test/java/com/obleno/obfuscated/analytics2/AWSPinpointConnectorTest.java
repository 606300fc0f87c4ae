package com.obleno.obfuscated.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ad.core.AdSDK;
import com.obleno.common.analytics.AnalyticsCollector;
import com.obleno.common.analytics.AnalyticsEvent;
import com.obleno.core.zc.ZCManager;
import com.obleno.core.zc.model.ZCAnalytics;
import com.obleno.core.zc.model.ZCConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.PinpointApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AWSPinpointConnectorTest {

    /**
     * With Pinpoint in the remote config, an SDK event and the session start are stored, posted signed as one batch, and the
     * stored batch deleted; events above the level or excluded for their category are not sent.
     */
    @Test
    public void batchIsStoredPostedAndDeleted() throws Exception {
        StandInServer.start();
        PinpointApi.install();
        Context context = RuntimeEnvironment.getApplication();
        initWorkManager(context);
        AdSDK.INSTANCE.setApplicationContext(null);
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        ZCAnalytics.Connector pinpoint = new ZCAnalytics.Connector(2, 30.0, "project-1", "AKIDEXAMPLE", "secret", PinpointApi.REGION);
        ZCManager.INSTANCE.setZcConfig(new ZCConfig(Collections.emptyMap(),
                new ZCAnalytics(AnalyticsCollector.Level.INFO, Collections.singletonMap("integration",
                        new ZCAnalytics.Category(null, Collections.singletonList("permission-get"))), Collections.singletonMap("pinpoint", pinpoint))));
        AdSDK.INSTANCE.getAnalytics().log(new AnalyticsEvent("permission-get", "INTEGRATION", Collections.emptyMap()));
        AdSDK.INSTANCE.getAnalytics().log(new AnalyticsEvent("ad-progress", "AD_MANAGER", AnalyticsCollector.Level.DEBUG, Collections.emptyMap()));
        AdSDK.INSTANCE.getAnalytics().log(new AnalyticsEvent("permission-set", "INTEGRATION", Collections.singletonMap("permissionName", "CAMERA")));

        assertTrue(waitFor(() -> !StandInServer.requests("/v1/apps/project-1/events").isEmpty()));
        RecordedRequest post = StandInServer.requests("/v1/apps/project-1/events").get(0);
        assertTrue(post.getHeader("Authorization").startsWith("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/"));
        JSONObject events = new JSONObject(post.getBody().readUtf8()).getJSONObject("BatchItem").getJSONObject("install-1").getJSONObject("Events");
        Set<String> types = new HashSet<>();
        for (Iterator<String> ids = events.keys(); ids.hasNext(); ) {
            types.add(events.getJSONObject(ids.next()).getString("EventType"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("_session.start", "permission-set")), types);
        assertTrue(waitFor(() -> storedTasks(context) == 0));
    }

    /** Robolectric keeps WorkManager's instance across the test classes of one sandbox. */
    static void initWorkManager(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validatedWifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(validatedWifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(validatedWifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validatedWifi);
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        }
    }

    private static long storedTasks(Context context) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("obleno-core.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "AWSPinpointTask");
        }
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return condition.call();
    }
}
