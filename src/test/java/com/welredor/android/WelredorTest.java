package com.welredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.events.db.EventDao;

import com.welredor.android.event.db.EventDatabase;
import com.welredor.android.event.db.model.EventEntity;

import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.WelredorApi;

/** Makes the calls the app's WelredorManager makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelredorTest {
    @BeforeClass
    public static void server() throws Exception {
        WelredorApi.install();
        StandInServer.start();
    }

    @Test
    public void trackedPagesAreStoredAndPublishedForTheUser() throws Exception {
        Welredor welredor = new Welredor.Builder().context(RuntimeEnvironment.getApplication())
                .workspaceId(UUID.randomUUID()).apiKey(UUID.randomUUID()).build();
        String userId = welredor.currentUserId();
        welredor.setIdentity(Collections.singletonList(Alias.create("gpsadid", "00000000-0000-0000-0000-000000000000")));

        PageTracker tracker = welredor.trackPage(new EventProperties.Builder()
                        .with("isp_info", EventProperties.getISP_INFO())
                        .with("user", new EventProperties.Builder().with("is_premium", false).build())
                        .build(),
                "Home", Uri.parse("https://radio/Home"), null);
        tracker.close();
        tracker.close();

        // wait until both events are sent and marked as published
        EventDao dao = EventDatabase.create(RuntimeEnvironment.getApplication()).eventDao();
        List<JSONObject> received = WelredorApi.received();
        for (int i = 0; i < 100 && (received.size() < 2 || !((List<?>) dao.p().subscribeOn(Schedulers.io()).blockingGet()).isEmpty()); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, received.size());
        JSONObject page = received.get(0);
        assertEquals("Pageview", page.getString("name"));
        assertEquals(userId, page.getString("user_id"));
        assertEquals("$ip_isp_info", page.getJSONObject("properties").getString("isp_info"));
        assertEquals(false, page.getJSONObject("properties").getJSONObject("user").getBoolean("is_premium"));
        assertEquals("Home", page.getJSONObject("properties").getJSONObject("client").getString("title"));
        assertEquals("gpsadid:00000000-0000-0000-0000-000000000000",
                page.getJSONObject("properties").getJSONArray("aliases").getString(0));
        JSONObject complete = received.get(1);
        assertEquals("PageviewComplete", complete.getString("name"));
        assertEquals(page.getString("view_id"), complete.getString("view_id"));
        assertEquals(page.getString("session_id"), complete.getString("session_id"));

        // the stored events carry the ids the server gave them
        List<EventEntity> stored = (List<EventEntity>) dao.l(userId).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(page.getString("id"), stored.get(0).i);
        assertEquals(complete.getString("id"), stored.get(1).i);
        assertTrue(welredor.getCurrentSegments().isEmpty());
    }

    @Test
    public void segmentsComeFromTheQueriesOverTrackedEvents() throws Exception {
        Welredor welredor = new Welredor.Builder().context(RuntimeEnvironment.getApplication())
                .workspaceId(UUID.randomUUID()).apiKey(UUID.randomUUID()).build();
        EventProperties music = new EventProperties.Builder().with("section", "music").build();
        welredor.trackPage(music, "Music", Uri.parse("https://radio/Music"), null);
        Thread.sleep(500);
        // query 1001 of stubs/data/welredor/queries.json: two or more music pages
        assertTrue(welredor.getCurrentSegments().isEmpty());
        welredor.trackPage(music, "Music", Uri.parse("https://radio/Music"), null);
        for (int i = 0; i < 100 && welredor.getCurrentSegments().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList(1001), welredor.getCurrentSegments());
        WelredorApi.received().clear();
    }
}
