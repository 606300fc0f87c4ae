package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import standin.AppApi;
import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/** Search from the start through the taps a user makes; My list is app.ui.MyListJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void searchesStationsShowsAndPodcastsAndOpensOne() throws Exception {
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
    public void aSearchAnsweredWithoutResultsShowsNothingFound() throws Exception {
        StandInServer.route(AppApi.HOST, "/search", request -> new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"meta\":{\"page\":{}}}"));
        try {
            Activity main = Start.open();
            assertTrue("search is offered", shadowOf(main).clickMenuItem(R.id.menSearch));
            View root = main.getWindow().getDecorView();
            assertTrue(await(() -> find(root) != null));
            find(root).setQuery("stand-in", true);
            assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Nothing found for \"stand-in\"")));
        } finally {
            AppApi.install();
        }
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
