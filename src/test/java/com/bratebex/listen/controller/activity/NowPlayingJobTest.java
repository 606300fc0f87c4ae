package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.service.CarServiceTest;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/** Now playing, opened from the play bar: the track on air and the station's recent tracks; next and previous station, which need premium. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingJobTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void nowPlayingShowsTheTrackAndRecentTracksAndSwitchesStationsForPremiumOnly() throws Exception {
        CarServiceTest.mediaPlayerReadsItsSource();
        MainActivity main = (MainActivity) Start.open();
        ListenMainApplication app = main.app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tappable(main.findViewById(R.id.recItems), "Stand-in One").performClick();
        assertTrue(await(() -> app.isStreamingPlaying() && "fre1".equals(app.currentStation.getId())));

        main.findViewById(R.id.btnNowPlaying).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        // the track the station list says is on air, and the station's recent tracks from its playlist feed, in a sheet that opens
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("First Song", "First Band", "Recently played on Stand-in One"))));
        screen.findViewById(R.id.txtTracklistTitle).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("Earlier Song", "Earlier Band"))));

        // a listener without premium is offered premium instead of the next station
        screen.findViewById(R.id.btnNext).performClick();
        Start.idle(1);
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fre1", app.currentStation.getId());

        // signed in with premium, next and previous switch the station and its stream
        main.findViewById(R.id.btnSettings).performClick();
        assertTrue(await(() -> main.findViewById(R.id.btnAccountLogin) != null));
        AccountJobsTest.logIn(main, "premium@radioapp.example", "stand-in-password");
        assertTrue(await(app::isPremiumUser));
        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(await(() -> app.isStreamingPlaying() && !StandInServer.requests("/audio/fre3-premium.mp3").isEmpty()));
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("Third Song", "Recently played on Stand-in Three", "Older Song"))));
        screen.findViewById(R.id.btnPrevious).performClick();
        assertTrue(await(() -> "fre1".equals(app.currentStation.getId()) && !StandInServer.requests("/audio/fre1-premium.mp3").isEmpty()));
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("First Song", "Earlier Song"))));
        assertFalse(screen.isFinishing());
    }
}
