package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.bratebex.listen.controller.ListenMainApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/** Search (job 6) and My list (job 5), each from the start through the taps a user makes. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndMyListTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void job6_searchesStationsShowsAndPodcastsAndOpensOne() throws Exception {
        Activity main = Start.open();
        assertTrue("search is offered", shadowOf(main).clickMenuItem(R.id.menSearch));
        View root = main.getWindow().getDecorView();
        assertTrue(await(() -> find(root) != null));
        SearchView search = find(root);

        search.setQuery("s", true);
        assertEquals("Please type at least 2 letters", ShadowToast.getTextOfLatestToast());

        search.setQuery("stand-in", true);
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Stand-in One") && shown(root).contains("Stand-in Podcast") && shown(root).contains("Stand-in Stories")));
        assertTrue(StandInServer.requests("/search").size() >= 5);
        tappable(root, "Stand-in Podcast").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> !StandInServer.requests("/audibles").isEmpty() && shown(root).get(0).equals("Stand-in Podcast")));
    }

    @Test
    public void job5_theLaterTabLogsTheUserInAndLoadsMyList() throws Exception {
        Activity main = Start.open();
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.btnLater).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Sign in to subscribe to shows.")));
        tappable(root, "Sign in").performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("listener@radioapp.example");
        login.findViewById(R.id.btnNext).performClick();
        Activity password = Robolectric.buildActivity(LoginPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(R.id.edtPassword)).setText("stand-in-password");
        password.findViewById(R.id.lytButton).performClick();
        assertTrue(await(() -> ((ListenMainApplication) main.getApplication()).isUserLoggedIn()));
        // My list's feeds load for the user, with the login's token
        assertTrue(await(() -> StandInServer.requests("/subscriptions?type=subscribe").stream().anyMatch(r -> r.getHeader("Authorization") != null)));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // the show page offers following it
        main.findViewById(R.id.btnShows).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Stand-in Podcast") && shown(root).contains("Stand-in Daily")));
        tappable(root, "Stand-in Podcast").performClick();
        assertTrue(await(() -> ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments().size() == 2 && !StandInServer.requests("/audibles").isEmpty()));
    }

    static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
