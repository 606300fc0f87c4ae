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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.service.CarServiceTest;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.advert.AdvertPlayer;
import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/** Now playing, opened from the play bar: the track on air and the station's recent tracks; next and previous station, and track skips, which need premium. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingJobTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** Each test is a new start of the app (a new process): no advert player of an earlier app. */
    @After
    public void processEnds() {
        AdvertPlayer.current = null;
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
        // the station with regions plays its region (North, the default while none is saved), its premium HLS stream
        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(await(() -> "fre2".equals(app.currentStation.getId()) && app.isStreamingPlaying() && !StandInServer.requests("/hls/fre2-premium.m3u8").isEmpty()));
        screen.findViewById(R.id.btnPrevious).performClick();
        assertTrue(await(() -> "fre3".equals(app.currentStation.getId())));
        screen.findViewById(R.id.btnPrevious).performClick();
        assertTrue(await(() -> "fre1".equals(app.currentStation.getId()) && !StandInServer.requests("/audio/fre1-premium.mp3").isEmpty()));
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("First Song", "Earlier Song"))));
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(shadows = RegionByPostcodeTest.DeviceGeocoder.class)
    public void trackSkipsOpenPremiumWithoutItAndStopAtTheHourlyLimit() throws Exception {
        CarServiceTest.mediaPlayerReadsItsSource();
        MainActivity main = (MainActivity) Start.open();
        ListenMainApplication app = main.app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the station with regions asks for one first: North, whose HLS stream allows DVR skips
        tappable(main.findViewById(R.id.recItems), "Stand-in Two").performClick();
        Start.idle(10);
        RegionActivity region = Robolectric.buildActivity(RegionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle(10);
        EditText postcode = region.findViewById(R.id.edtPostcode);
        postcode.setText("CV1 1AA");
        postcode.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Start.idle(20);
        ViewGroup results = region.findViewById(R.id.recSearchItems);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).findViewById(R.id.lytButton).performClick();
        assertTrue(await(() -> app.isStreamingPlaying() && "fre2".equals(app.currentStation.getId())));

        main.findViewById(R.id.btnNowPlaying).performClick();
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View skip = screen.findViewById(R.id.btnRadioSkip);
        TextView left = screen.findViewById(R.id.txtRadioPremiumSkips);
        // the skip replaces next and previous station; without premium it offers premium and skips nothing
        assertTrue(await(() -> skip.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.lytRadioControls).getVisibility());
        skip.performClick();
        Start.idle(1);
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("6", left.getText().toString());

        // a premium user skips off live (the live button shows) until the hour's 6 skips are used, then the skip is gone
        main.findViewById(R.id.btnSettings).performClick();
        assertTrue(await(() -> main.findViewById(R.id.btnAccountLogin) != null));
        AccountJobsTest.logIn(main, "premium@radioapp.example", "stand-in-password");
        assertTrue(await(() -> app.isPremiumUser() && app.isStreamingPlaying()));
        for (int skips = 5; skips >= 0; skips--) {
            skip.performClick();
            Start.idle(1);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRadioLive1).getVisibility());
            assertTrue(skips == 0 || left.getText().toString().equals(String.valueOf(skips)));
        }
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lytRadioPremium).getVisibility());
        // the station re-read after login keeps its recent tracks
        assertTrue(String.valueOf(shown(skip)), shown(skip).contains("Northern Song"));
        assertFalse(screen.isFinishing());
    }
}
