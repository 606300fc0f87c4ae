package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AccountJobsTest.await;
import static com.bratebex.listen.controller.activity.AccountJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Start;
import standin.StandInServer;
import uk.co.freeradio.R;

/** The video events: the feed on the home page, an event's screen, its video and its gates. */
@RunWith(RobolectricTestRunner.class)
public class VideoEventJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** The first view under this one that carries the given video event. */
    static View eventView(View view, String id) {
        if (view.getTag() instanceof VideoEventItem && ((VideoEventItem) view.getTag()).getId().equals(id)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = eventView(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    static VideoEventActivity open(String id) {
        Intent intent = new Intent().putExtra("videoEventItem", VideoManager.getInstance().getEvent(id));
        return Robolectric.buildActivity(VideoEventActivity.class, intent).setup().get();
    }

    @Test
    public void eventsFeedShownAndAnEventsVideoPlaysBehindItsGates() throws Exception {
        Activity main = Start.open();
        assertFalse(StandInServer.requests("/videoEvents").isEmpty());
        RecyclerView home = main.findViewById(R.id.recItems);
        for (int i = 0; i < 30 && eventView(home, "1") == null; i++) {
            home.scrollBy(0, 150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (shadowOf(main).getNextStartedActivity() != null) { }
        eventView(home, "1").performClick();
        VideoEventActivity event = (VideoEventActivity) next(main);
        assertEquals("Stand-in Live", ((TextView) event.findViewById(R.id.txtToolbar)).getText().toString());

        event.findViewById(R.id.lytButton).performClick();
        Intent watch = shadowOf(event).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, watch).setup().get();
        await(() -> !StandInServer.requests("/audio/video-1-live").isEmpty());
        assertFalse(StandInServer.requests("/hls/video-1-live.m3u8").isEmpty() || StandInServer.requests("/audio/video-1-live").isEmpty());
        assertEquals(null, player.exoPlayer.getPlayerError());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(event).receiveResult(watch, Activity.RESULT_OK, null);
        VideoPromoActivity promo = (VideoPromoActivity) next(event);
        assertEquals("Stand-in Live is live", ((TextView) promo.findViewById(R.id.txtEventPromoTitle)).getText().toString());

        for (int i = 0; i < 30 && eventView(home, "2") == null; i++) {
            home.scrollBy(0, 150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        eventView(home, "2").performClick();
        ActivityController<VideoEventActivity> loginOnly = Robolectric.buildActivity(VideoEventActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        loginOnly.get().findViewById(R.id.lytButton).performClick();
        Intent toLogin = shadowOf(loginOnly.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        loginOnly.pause().stop();
        Intent back = AccountJobsTest.logIn(toLogin, "listener@radioapp.example", "stand-in-password");
        // Android hands a CLEAR_TOP intent to the open screen only when its launch mode is single top; else it is re-created.
        if (main.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            loginOnly.newIntent(back).restart().resume();
        } else {
            loginOnly = Robolectric.buildActivity(VideoEventActivity.class, back).setup();
        }
        assertEquals("Stand-in Sessions", ((TextView) loginOnly.get().findViewById(R.id.txtToolbar)).getText().toString());
        assertEquals(AccountJobsTest.app().getLocalizedString("video_watch_live"), ((TextView) loginOnly.get().findViewById(R.id.txtButton)).getText().toString());
        loginOnly.get().findViewById(R.id.lytButton).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(loginOnly.get()).getNextStartedActivity().getComponent().getClassName());
        VideoEventActivity premiumOnly = open("3");
        assertEquals(View.VISIBLE, premiumOnly.findViewById(R.id.carPremiumButton).getVisibility());
        premiumOnly.findViewById(R.id.lytPremiumButton).performClick();
        await(() -> shadowOf(premiumOnly).peekNextStartedActivity() != null);
        assertEquals(PremiumActivity.class.getName(), shadowOf(premiumOnly).getNextStartedActivity().getComponent().getClassName());
    }
}
