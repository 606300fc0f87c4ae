package com.norrilor.serendipity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.analytics.AdBreakCollector;
import app.analytics.EventStore;
import app.analytics.util.DateUtils;
import app.data.ClusterLoader;
import app.sync.BackgroundSyncTask;

import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "net.sqlcipher",
        shadows = {ShadowCipherDatabase.class, ShadowCipherOpenHelper.class, ShadowCipherProgram.class, ShadowCipherStatement.class})
public class SyncTest {

    @BeforeClass
    public static void server() throws Exception {
        SerendipityTestSupport.startServer();
    }

    /** The daily sync looks the postcode up, takes the TCF defaults, and the batch and list syncs post and mark their data. */
    @Test
    public void backgroundSyncLooksUpPostcodeAndUploadsBatchAndList() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ClusterLoader store = SerendipityTestSupport.initialise(app);
        new Serendipity(app).updateMetadata(new JSONObject().put("postcode", "sw1a 1aa"));
        final long now = System.currentTimeMillis();
        new EventStore(app).save(Collections.singletonList(
                new GeofenceEvent("geospatial", "public", "enter", "tile-31", null, 0, 0, 0, now, 0)), false);
        new AdBreakCollector(app).insertStates(Collections.singletonList(
                new ContainerState("state-7", "Driving", true, "driving_algo", now, 0)));

        // the day's report carries the day's server errors, not an earlier day's
        ClusterLoader.reportError(DateUtils.getDayOfYear(now - 86400000L), app, "{\"api\": \"yesterday-api\", \"error\": 500, \"count\": 1}");
        ClusterLoader.reportError(DateUtils.getDayOfYear(now), app, "{\"api\": \"today-api\", \"error\": 500, \"count\": 1}");

        BackgroundSyncTask.runSync(app);

        assertEquals(17, store.preferences.getInt("USER_META_ACORN_CODE", -1));
        assertEquals("Westminster", store.preferences.getString("USER_META_DISTRICT", null));
        assertEquals(now / 86400000L, store.getRunTimestamp() / 86400000L);
        SerendipityTestSupport.await(() -> SerendipityTestSupport.posted("/mobile/api/v1.0/core/batch", "tile-31"));
        SerendipityTestSupport.await(() -> SerendipityTestSupport.posted("/mobile/api/v1.0/core/list", "state-7"));
        SerendipityTestSupport.await(() -> new EventStore(app).getUnsent().isEmpty() && new AdBreakCollector(app).getUnsent().isEmpty());
        SerendipityTestSupport.await(() -> SerendipityTestSupport.posted("/mobile/api/v1.0/fwm/analytics", "today-api"));
        assertFalse(SerendipityTestSupport.posted("/mobile/api/v1.0/fwm/analytics", "yesterday-api"));

        // Same day: the sync does not run again.
        final int lookups = standin.StandInServer.requests("/mobile/api/v1.0/geo/").size();
        BackgroundSyncTask.runSync(app);
        assertEquals(lookups, standin.StandInServer.requests("/mobile/api/v1.0/geo/").size());
    }
}
