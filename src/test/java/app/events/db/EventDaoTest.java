package app.events.db;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.welredor.android.event.db.EventDatabase;
import com.welredor.android.event.db.model.EventEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventDaoTest {
    private EventDatabase database;
    private EventDao dao;

    @Before
    public void open() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), EventDatabase.class)
                .allowMainThreadQueries().build();
        dao = database.eventDao();
    }

    @After
    public void close() {
        database.close();
    }

    private static EventEntity event(String userId, String name, long time, String welredorId) {
        return new EventEntity(0, userId, name, new Date(time), "s1", "v1", Arrays.asList("a", "b"),
                Collections.singletonMap("page", "home"), welredorId);
    }

    @Test
    public void storesListsAndTrimsEvents() {
        List<Long> ids = dao.n(event("u1", "page", 3000, "UNPUBLISHED"), event(null, "page", 1000, "UNPUBLISHED"),
                event("u1", "play", 2000, "w-1"), event("u1", "stop", 4000, "INVALID"));
        assertEquals(4, ids.size());
        assertEquals(4, dao.c());

        List<EventEntity> byUser = (List<EventEntity>) dao.l("u1").blockingGet();
        assertEquals(Arrays.asList("play", "page"), Arrays.asList(byUser.get(0).c, byUser.get(1).c));
        assertEquals(Arrays.asList("a", "b"), byUser.get(0).g);
        assertEquals("home", byUser.get(0).h.get("page"));
        assertEquals(new Date(2000), byUser.get(0).d);

        assertEquals(1, ((List<?>) dao.o().blockingGet()).size());
        List<EventEntity> unpublished = (List<EventEntity>) dao.p().blockingGet();
        assertEquals(1, unpublished.size());
        assertEquals(3000, unpublished.get(0).d.getTime());

        // keeping at most 2 drops the two oldest (times 1000 and 2000)
        dao.k(2);
        assertEquals(2, dao.c());
        assertEquals(Collections.emptyList(), dao.o().blockingGet());
    }

    @Test
    public void deletesManyIdsAcrossStatements() {
        EventEntity[] events = new EventEntity[1200];
        for (int i = 0; i < events.length; i++) {
            events[i] = event("u" + (i % 2), "e", i, "UNPUBLISHED");
        }
        List<Long> ids = dao.n(events);
        assertEquals(1100, dao.e(ids.subList(0, 1100)));
        assertEquals(100, dao.c());
        dao.a("u0");
        assertEquals(50, dao.c());
    }
}
