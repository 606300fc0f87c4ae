package com.welredor.queryengine.queries;

import static org.junit.Assert.assertEquals;

import com.welredor.android.engine.model.NativeEvent;
import com.welredor.android.rhinoengine.NativeStateSyncEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.Json;

import org.junit.Test;

import query.QueryEngineState;
import query.QueryEngineState2;
import query.QueryOperations;
import query.UserState;

/** The query rules the segments rest on, run as the native engine runs them. */
public class QueryManagerImplTest {
    private QueryEngineState2 state;

    /** Runs one query (id "q", on events "play") over the events, keeping the state between calls. */
    private boolean run(String query, NativeEvent... events) {
        QueryManagerImpl manager = new QueryManagerImpl(Json.Default.decodeFromString(QueryEngineState.Companion.serializer(),
                "{\"queries\":{\"q\":" + query + "},\"checksums\":{\"q\":\"c\"},\"dependencies\":{\"play\":[\"q\"]},"
                        + "\"events\":[\"play\"],\"literals\":[\"Rock\"]}"),
                new NativeStateSyncEngine.SegmentNumberSource());
        if (state == null) {
            state = QueryEngineState2.Companion.create(new UserState(Collections.emptyMap()), Collections.emptyMap(),
                    QueryEffect.Companion.createDefault(() -> ""));
        }
        QueryOperations.Result result = manager.process(state, Arrays.asList(events));
        assertEquals(Collections.emptyList(), result.getErrors());
        state = result.getUserState();
        return state.queryStates().getStates().get("q").getOutput().getValue();
    }

    private static NativeEvent play(long time, Object... properties) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put((String) properties[i], properties[i + 1]);
        }
        return new NativeEvent("play", map, time, "s", null);
    }

    @Test
    public void countsOnlyEventsWhosePropertiesPassAllPredicates() {
        // live == true and genre contains "Rock" (any case), at least 2 times
        String query = "{\"c\":\"cw\",\"a\":[0,{\"c\":\"a\",\"a\":[[{\"c\":\"e_\",\"a\":[[\"live\"],true]},"
                + "{\"c\":\"ps\",\"a\":[[\"genre\"],0]}]]},{\"c\":\"ge\",\"a\":[2.0]}]}";
        long now = System.currentTimeMillis();
        assertEquals(false, run(query, play(now, "live", true, "genre", "Classic ROCK"), play(now, "live", false, "genre", "rock"),
                play(now, "genre", "rock"), play(now, "live", true, "genre", "pop"), play(now, "live", "true", "genre", "rock")));
        assertEquals(true, run(query, play(now, "live", true, "genre", "rock")));
    }

    @Test
    public void sumsAndAveragesAddUpOverEvents() {
        String sum = "{\"c\":\"sw\",\"a\":[0,{\"f\":\"t\"},[\"seconds\"],{\"c\":\"ge\",\"a\":[100.0]}]}";
        String average = "{\"c\":\"mxw\",\"a\":[0,{\"f\":\"t\"},[\"seconds\"],{\"c\":\"ge\",\"a\":[50.0]}]}";
        long now = System.currentTimeMillis();
        List<NativeEvent> events = Arrays.asList(play(now, "seconds", 30), play(now, "seconds", 90.0), play(now));
        assertEquals(true, run(sum, events.toArray(new NativeEvent[0])));
        state = null;
        assertEquals(true, run(average, events.toArray(new NativeEvent[0])));
        // a 0 counts in the average (40 now); an event without the value does not
        assertEquals(false, run(average, play(now, "seconds", 0)));
    }

    @Test
    public void timeWindowsKeepOnlyRecentEvents() {
        // at least one play in the last minute, in one window of 60000 ms
        String query = "{\"c\":\"tw\",\"a\":[{\"c\":\"cw\",\"a\":[0,{\"f\":\"t\"},{\"c\":\"ge\",\"a\":[1.0]}]},60000,60000]}";
        long now = System.currentTimeMillis();
        assertEquals(false, run(query, play(now - 180_000), play(now - 120_000)));
        assertEquals(true, run(query, play(now)));
    }
}
