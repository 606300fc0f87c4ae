package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renvolia.framework.controller.activity.AimAdvertActivity;
import com.renvolia.framework.model.okhttp3.AimAdvert;

import app.advert.AdvertPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FrameworkApi;
import standin.Start;

/** The framework's adverts: before a live station, the advert feed's pre-roll unit chooses an advert. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkAdvertStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** Each test is a new start of the app: no advert player kept from an earlier one. */
    @Before
    public void noAdvertPlayerYet() {
        AdvertPlayer.current = null;
    }

    @Test
    public void anImageAdvertShowsForItsDisplayTimeAsTheStationStarts() throws Exception {
        Activity main = Start.open();
        UserTaps.playStation(main, "fre1");
        Intent advert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (advert != null && !AimAdvertActivity.class.getName().equals(advert.getComponent().getClassName())) {
            advert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("advert1", advert.<AimAdvert>getParcelableExtra("ad").id);
        // the stream starts with the advert shown
        assertEquals("https://api.radioapp.example/audio/fre1.mp3", UserTaps.listen());
        assertEquals("/track/advert1?event=impression", FrameworkApi.trackingPings.get(0));

        Activity screen = Robolectric.buildActivity(AimAdvertActivity.class, advert).setup().get();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPreRollAdvertWithNothingToShowLetsTheStationStart() throws Exception {
        // the listener's SIM is French: that country's pre-roll advert has no audio, image or companion
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        Activity main = Start.open();
        UserTaps.playStation(main, "fre1");
        assertEquals("https://api.radioapp.example/audio/fre1.mp3", UserTaps.listen());
    }
}
