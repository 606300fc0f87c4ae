package com.welredor.android.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.room.Room;

import app.events.db.EventDao;

import com.welredor.android.Welredor;
import com.welredor.android.event.db.EventDatabase;
import com.welredor.android.event.db.model.EventEntity;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import logging.Logger;
import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.WelredorApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventPublisherTest {
    @BeforeClass
    public static void server() throws Exception {
        WelredorApi.install();
        StandInServer.start();
    }

    @Test
    public void unreachableServerKeepsEventsAndRefusalMarksThemInvalid() {
        EventDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), EventDatabase.class)
                .allowMainThreadQueries().build();
        EventDao dao = database.eventDao();
        dao.n(new EventEntity(0, "u1", "Pageview", new Date(1000), "s", "v", Collections.emptyList(),
                Collections.emptyMap(), EventPublisher.UNPUBLISHED));

        assertEquals(0, new EventPublisher(dao, new OkHttpClient(), "https://nowhere.welredor.example/", "key", new Logger()).publish());
        assertEquals(1, ((List<?>) dao.p().blockingGet()).size());

        // without an API key the server refuses the events for good
        assertEquals(0, new EventPublisher(dao, new OkHttpClient(), Welredor.BASE_URL, "", new Logger()).publish());
        assertEquals(0, ((List<?>) dao.p().blockingGet()).size());
        assertEquals(0, ((List<?>) dao.l("u1").blockingGet()).size());
        database.close();
    }
}
