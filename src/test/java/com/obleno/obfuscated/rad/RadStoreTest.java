package com.obleno.obfuscated.rad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import settings.CarrierUtils;
import standin.AdServerApi;
import standin.StandInServer;
import store.JsonListConverter;
import tracking.TimedEvent;

/** RAD store: podcast listening events are stored, grouped by session and sent to their tracking URL. */
@RunWith(RobolectricTestRunner.class)
public class RadStoreTest {
    private static final String TRACKING = "https://ads.audioad.example/track/rad";
    private static final String EPISODE = "https://ads.audioad.example/podcast/episode.mp3";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        AdServerApi.install();
    }

    @After
    public void closeStore() throws Exception {
        if (JsonListConverter.INSTANCE.getDatabase() != null) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new CleanupTask(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void storedEventsAreSentAsOneSessionAndRemoved() throws Exception {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new CleanupTask(RuntimeEnvironment.getApplication()));
        long now = System.currentTimeMillis() / 1000;
        String session = fetchSession(now);
        store(TRACKING, session, "00:00:01.500", "intro", now);
        store(TRACKING, session, "00:00:30.000", "midroll", now + 30);

        int before = StandInServer.requests("/track/rad").size();
        RadScheduler.INSTANCE.getProgressRunnable().run();
        assertTrue(waitFor(() -> StandInServer.requests("/track/rad").size() == before + 1));
        JSONObject sent = new JSONObject(StandInServer.requests("/track/rad").get(before).getBody().readUtf8());
        JSONArray sessions = sent.getJSONArray("audioSessions");
        assertEquals(1, sessions.length());
        assertEquals(session, sessions.getJSONObject(0).getString("sessionId"));
        assertEquals("p1", sessions.getJSONObject(0).getString("podcastId"));
        JSONArray events = sessions.getJSONObject(0).getJSONArray("events");
        assertEquals("intro", events.getJSONObject(0).getString("label"));
        assertEquals("00:00:30.000", events.getJSONObject(1).getString("eventTime"));
        assertTrue(waitFor(() -> count("events") == 0));
    }

    @Test
    public void sessionIsReusedInItsWindowAndUnsentEventsAreUnlockedOrExpired() throws Exception {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new CleanupTask(RuntimeEnvironment.getApplication()));
        long now = System.currentTimeMillis() / 1000;
        String first = fetchSession(now);
        assertEquals(first, fetchSession(now + CarrierUtils.CONSTANT_FLUSH_INTERVAL - 1));
        assertNotEquals(first, fetchSession(now + CarrierUtils.CONSTANT_FLUSH_INTERVAL));

        // A send the server refuses leaves the events stored but locked.
        String refused = "https://ads.audioad.example/none/rad";
        store(refused, first, "00:00:01.000", "intro", now);
        store(refused, first, "00:00:02.000", "old", now - JsonListConverter.INSTANCE.getRetentionCutoff() - 1);
        int before = StandInServer.requests("/none/").size();
        RadScheduler.INSTANCE.getProgressRunnable().run();
        assertTrue(waitFor(() -> StandInServer.requests("/none/").size() == before + 1));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, count("events WHERE lockedTimestamp>0"));
        assertTrue(JsonListConverter.INSTANCE.getDatabase().eventDao().getTrackingUrls().isEmpty());

        // Cleanup unlocks it for the next send; the expired one was already dropped.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new CleanupOldDataTask());
        List<?> urls = JsonListConverter.INSTANCE.getDatabase().eventDao().getTrackingUrls();
        assertEquals(List.of(refused), urls);
        assertEquals(1, count("events"));
    }

    private static String fetchSession(long startTime) throws Exception {
        List<String> ids = new ArrayList<>();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SessionFetchTask(EPISODE, startTime, id -> {
            ids.add(id);
            return Unit.INSTANCE;
        }));
        return ids.get(0);
    }

    private static void store(String url, String session, String time, String label, long when) throws Exception {
        TimedEvent event = new TimedEvent(0.0, time, "rad", Map.of("label", label));
        event.setData(Map.of("podcastId", "p1"));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new StoreEventTask(JsonListConverter.INSTANCE.getDatabase(),
                new AtomicReference<>(when), event, url, session, new AtomicReference<>(false)));
    }

    private static int count(String tableAndWhere) {
        try (Cursor cursor = JsonListConverter.INSTANCE.getDatabase().query("SELECT COUNT(*) FROM " + tableAndWhere, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
