package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FrameworkApi;
import standin.Start;

/**
 * The framework's audio advert: before a live station, the native live player plays it as the stream's pre-roll and its
 * pings go out. A class of its own, as the app starts once in a JVM (the advert player keeps the first start's app).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkAudioPreRollStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void anAudioAdvertPlaysAsTheStationsPreRollWithItsImpressionAndQuartilePings() throws Exception {
        // the listener's SIM is Irish: the adverts of that country hold an audio pre-roll
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("ie");
        Activity main = Start.open();
        UserTaps.playStation(main, "fre1");
        // the pings the advert host took and answered (2xx)
        for (int i = 0; i < 100 && FrameworkApi.trackingPings.isEmpty(); i++) {
            UserTaps.waitFor(100);
        }
        assertEquals("/track/advert2?event=impression", FrameworkApi.trackingPings.get(0));
        // the advert plays to its end (the device's media length), then the stream starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("https://api.radioapp.example/audio/fre1.mp3", UserTaps.listen());
        List<String> pings = new ArrayList<>();
        for (String ping : FrameworkApi.trackingPings) {
            pings.add(ping.substring("/track/advert2?event=".length()));
        }
        pings.sort(null);
        assertEquals(Arrays.asList("complete", "firstQuartile", "impression", "midpoint", "thirdQuartile"), pings);
    }
}
