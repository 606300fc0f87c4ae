package com.obleno.obfuscated.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import com.ad.core.AdSDK;
import com.obleno.core.zc.ZCManager;
import com.obleno.core.zc.model.ZCConfig;
import com.obleno.datacollector.config.ConfigDataCollector;
import com.obleno.datacollector.config.ConfigDynamic;
import com.obleno.datacollector.config.ConfigPolling;
import com.obleno.datacollector.config.DataFormatEnum;

import java.util.Collections;
import java.util.concurrent.Callable;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.DataCollectorApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdBreakCollectorTest {

    /** The remote config enables the data collector: it uploads the device profile, then polls the device state. */
    @Test
    public void profileIsGatheredAndUploadedThenPolled() throws Exception {
        StandInServer.start();
        DataCollectorApi.install();
        StandInServer.requests().clear();
        AdSDK.INSTANCE.setApplicationContext(null);
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        ConfigDataCollector config = new ConfigDataCollector(true, "https://collector.audioad.example/v1",
                new ConfigDataCollector.Endpoints(new ConfigDynamic(), new ConfigPolling(true, 1.0, 1.0, DataFormatEnum.JSON)));
        ZCManager.INSTANCE.setZcConfig(new ZCConfig(Collections.singletonMap("datacollector", config), null));

        assertTrue(waitFor(() -> !StandInServer.requests("/v1/profile").isEmpty()));
        RecordedRequest profile = StandInServer.requests("/v1/profile").get(0);
        assertEquals("install-1", profile.getHeader("InstallationID"));
        JSONObject body = new JSONObject(profile.getBody().readUtf8());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getString("packageName"));
        assertEquals(Build.MODEL, body.getString("model"));
        assertEquals("player-1", body.getJSONObject("headerFields").getString("playerID"));
        assertTrue(body.has("storage") && body.has("sensors"));

        assertTrue(waitFor(() -> !StandInServer.requests("/v1/polling").isEmpty()));
        JSONObject polling = new JSONObject(StandInServer.requests("/v1/polling").get(0).getBody().readUtf8());
        assertTrue(polling.has("wifiInfo") && polling.has("batteryInfo"));
        assertFalse(polling.has("currentAdInformation"));
        assertEquals(15, polling.getString("oblenoPermissions").length());
        assertEquals("application/json", StandInServer.requests("/v1/polling").get(0).getHeader("Content-Type"));

        // a protocol-buffer body says so
        ZCManager.INSTANCE.setZcConfig(new ZCConfig(Collections.singletonMap("datacollector", new ConfigDataCollector(true, "https://collector.audioad.example/v1",
                new ConfigDataCollector.Endpoints(new ConfigDynamic(), new ConfigPolling(true, 1.0, 1.0, DataFormatEnum.PROTO)))), null));
        assertTrue(waitFor(() -> StandInServer.requests("/v1/polling").stream().anyMatch(r -> "application/x-protobuf".equals(r.getHeader("Content-Type")))));
        ZCManager.INSTANCE.setZcConfig(new ZCConfig(Collections.emptyMap(), null));
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return condition.call();
    }
}
