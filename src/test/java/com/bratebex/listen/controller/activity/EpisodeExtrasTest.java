package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.find;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;

import androidx.fragment.app.DialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Start;
import uk.co.freeradio.R;

/**
 * An episode's extras (OnDemandMoreActivity, as now playing's podcast more button opens
 * it while an episode plays): its texts, share, the sleep timer and car mode.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeExtrasTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** Taps the view on a fresh extras screen and returns the intent it starts. */
    private static Intent tap(Intent extras, int viewId) {
        Activity more = Robolectric.buildActivity(OnDemandMoreActivity.class, extras).setup().get();
        more.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(more.isFinishing());
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void aPlayingEpisodesExtrasShareSleepAndCarMode() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        MainActivity main = (MainActivity) Start.open();
        View root = main.getWindow().getDecorView();
        tappable(root, "Shows").performClick();
        assertTrue(await(() -> shown(root).contains("Stand-in Podcast")));
        tappable(root, "Stand-in Podcast").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("1. A New Season")));
        ((View) find(root, "1. A New Season").getParent()).findViewById(R.id.lytButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog");
        preview.getDialog().getWindow().getDecorView().findViewById(R.id.imgPlay).performClick();
        assertTrue(await(main.app::isOnDemandPlaying));

        // the play bar opens now playing, whose podcast more button opens the episode's extras
        main.findViewById(R.id.btnNowPlaying).performClick();
        Activity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        nowPlaying.findViewById(R.id.btnPodcastMore).performClick();
        Intent extras = shadowOf(nowPlaying).getNextStartedActivity();
        assertNotNull(extras);
        Activity more = Robolectric.buildActivity(OnDemandMoreActivity.class, extras).setup().get();
        assertEquals("Stand-in Podcast", ((TextView) more.findViewById(R.id.txtTitle)).getText().toString());
        for (int text : new int[] {R.id.txtInfo, R.id.txtShare, R.id.txtCarMode, R.id.txtSleepTimer, R.id.txtSubscription}) {
            assertTrue(((TextView) more.findViewById(text)).getText().length() > 0);
        }

        Intent share = tap(extras, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Listening to A New Season from Stand-in Podcast https://api.radioapp.example/pages/episode-1003",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // car mode shows the playing episode
        Activity car = Robolectric.buildActivity(CarModeActivity.class, tap(extras, R.id.btnCarMode)).setup().get();
        assertEquals("A New Season", ((TextView) car.findViewById(R.id.txtStationName)).getText().toString());

        // the sleep timer set to 15 minutes stops the episode after 15 minutes
        Activity sleep = Robolectric.buildActivity(SleepActivity.class, tap(extras, R.id.btnSleepTimer)).setup().get();
        ((NumberPicker) sleep.findViewById(R.id.pckMinutes)).setValue(0);
        sleep.findViewById(R.id.btnSet).performClick();
        assertEquals(15, SleepActivity.minutesLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(0, SleepActivity.minutesLeft());
        assertFalse(main.app.isOnDemandPlaying());
    }
}
