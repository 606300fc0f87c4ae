package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvolia.framework.controller.MainApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FrameworkApi;
import standin.Start;
import standin.StandInServer;
import uk.co.freeradio.R;

/** The framework's analytics and crash report, switched on by the config. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkAnalyticsStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void theStoredCrashAndTheStreamsStartAndStopReachTheirServers() throws Exception {
        MainApplication.defaultExceptionHandler = (thread, e) -> { };
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Activity main = Start.open();
        assertEquals(1, StandInServer.requests("/report").size());
        assertTrue(StandInServer.requests("/report").get(0).getBody().readUtf8().contains("IllegalStateException%3A%20boom"));

        UserTaps.playStation(main, "fre1");
        for (int i = 0; i < 100 && !MainApplication.instance.isStreamingPlaying(); i++) {
            UserTaps.waitFor(100);
        }
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        // the uploader sends what it holds every 30 seconds
        String events = "";
        for (int i = 0; i < 45 && !(events.contains("stream.start") && events.contains("stream.stop")); i++) {
            UserTaps.waitFor(1000);
            events = String.join("", FrameworkApi.queueMessages);
        }
        assertTrue(events, events.contains("<eventType>stream.start</eventType>") && events.contains("<eventType>stream.stop</eventType>"));
    }
}
