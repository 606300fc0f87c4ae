package com.norrilor.serendipity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.analytics.StationViewHolder;
import app.data.ClusterLoader;
import core.SyncJob;

import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.SerendipityError;
import com.norrilor.serendipity.api.SerendipityListener;
import com.norrilor.serendipity.api.consumption.Consumption;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
public class ConsumptionTest {

    @BeforeClass
    public static void server() throws Exception {
        SerendipityTestSupport.startServer();
    }

    private static final class Outcomes implements SerendipityListener {
        final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

        @Override
        public void onError(final SerendipityError e, final String reason) {
            outcomes.add(e.name());
        }

        @Override
        public void onSuccess() {
            outcomes.add("ok");
        }

        String next() throws InterruptedException {
            return outcomes.poll(10, TimeUnit.SECONDS);
        }
    }

    private static Consumption play(final String id) throws Exception {
        return new Consumption(id, Consumption.Action.PLAY, Consumption.Delivery.STREAMED, new Date(), 10L, 300L,
                new JSONObject().put("station", "radio-1"));
    }

    /** Consumption is refused without consent, stored with it, synced and marked sent; metadata is stored. */
    @Test
    public void storesAndSyncsConsumptionWithConsent() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Serendipity serendipity = new Serendipity(app);
        final Outcomes listener = new Outcomes();
        serendipity.notifyConsumption(play("episode-0"), listener);
        assertEquals("USER_DID_NOT_CONSENT", listener.next());

        final ClusterLoader store = SerendipityTestSupport.initialise(app);
        serendipity.updateMetadata(new JSONObject().put("postcode", "SW1A 1AA"));
        assertEquals("SW1A 1AA", store.getJsonData().getString("postcode"));

        serendipity.notifyConsumption(play("episode-1"), listener);
        assertEquals("ok", listener.next());
        serendipity.notifyConsumption(play("episode-2"), listener);
        assertEquals("ok", listener.next());
        // each notification starts its store and its sync side by side, so a sync may miss its own row: a later one sends it
        new Thread(new SyncJob(app, 0, store)).start();
        SerendipityTestSupport.await(() -> SerendipityTestSupport.posted("/mobile/api/v1.0/core/consumption_data", "episode-2"));
        SerendipityTestSupport.await(() -> new StationViewHolder(app).getAll().isEmpty());
        assertTrue(new StationViewHolder(app).getByEgfd(0, Long.MAX_VALUE).size() >= 2);
    }
}
