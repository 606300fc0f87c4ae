package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launch.MainPlaybarActivity;
import com.bratebex.listen.service.CarServiceTest;
import com.cyrolio.freeradio.Application;
import standin.Start;
import uk.co.freeradio.R;

/**
 * A station's extras (StationMoreActivity, as a station's info button opens it): e-mail
 * the studio, share, its schedule, the sleep timer and car mode.
 */
@RunWith(RobolectricTestRunner.class)
public class StationExtrasTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** Taps the view on a fresh extras screen and returns the intent it starts. */
    private static Intent tap(Intent extras, int viewId) {
        Activity more = Robolectric.buildActivity(StationMoreActivity.class, extras).setup().get();
        more.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(more.isFinishing());
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void aStationsExtrasMailShareScheduleSleepAndCarMode() throws Exception {
        CarServiceTest.mediaPlayerReadsItsSource();
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Start.open();
        ((MainPlaybarActivity) main).changeStation(app.initFeed.getStation("fre1"), null);
        // what the info button of a station on the home or stations page does
        ((MainPlaybarActivity) main).openStationMore("fre1");
        Intent extras = shadowOf(main).getNextStartedActivity();
        Activity more = Robolectric.buildActivity(StationMoreActivity.class, extras).setup().get();
        assertEquals("Stand-in One", ((TextView) more.findViewById(R.id.txtStation)).getText().toString());
        for (int text : new int[] {R.id.txtMessage, R.id.txtSchedule, R.id.txtShare, R.id.txtCarMode, R.id.txtSleepTimer}) {
            assertTrue(((TextView) more.findViewById(text)).getText().length() > 0);
        }

        Intent mail = tap(extras, R.id.lytMessage).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("studio@radioapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = tap(extras, R.id.btnShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("https://api.radioapp.example/pages/fre1-link"));
        Intent schedule = tap(extras, R.id.lytSchedule);
        assertEquals(BrowserActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("https://api.radioapp.example/pages/fre1-schedule", schedule.getStringExtra("url"));

        Activity car = Robolectric.buildActivity(CarModeActivity.class, tap(extras, R.id.btnCarMode)).setup().get();
        assertEquals("Stand-in One", ((TextView) car.findViewById(R.id.txtStationName)).getText().toString());

        // the sleep timer set to 30 minutes stops the station after 30 minutes
        assertTrue(app.isStreamingPlaying());
        Activity sleep = Robolectric.buildActivity(SleepActivity.class, tap(extras, R.id.btnSleepTimer)).setup().get();
        ((NumberPicker) sleep.findViewById(R.id.pckMinutes)).setValue(1);
        sleep.findViewById(R.id.btnSet).performClick();
        assertEquals(30, SleepActivity.minutesLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(0, SleepActivity.minutesLeft());
        assertFalse(app.isStreamingPlaying());
    }
}
