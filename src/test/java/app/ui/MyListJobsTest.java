package app.ui;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.LoginPasswordActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AppApi;
import standin.StandInServer;
import uk.co.freeradio.R;

/** My list, in the Later tab: follows, bookmarks and their sort, continue listening; each from the start as a user taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi") // the size the screen's texts are read at, so the Later tab's pager keeps its page
public class MyListJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        standin.Start.server();
    }

    /** Each test is a new start of the app (a new process): no list kept on the stand-in, no managers of an earlier app. */
    @Before
    public void noListYet() {
        AppApi.reset();
    }

    @After
    public void processEnds() {
        for (Class<?> manager : new Class<?>[]{SubscriptionsManager.class, BookmarkManager.class, ListeningManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    /** Taps one of the Later tab's page tabs. */
    private static void page(MainActivity main, int index) throws Exception {
        assertTrue(await(() -> main.findViewById(R.id.lytTab) != null));
        ((TabLayout) main.findViewById(R.id.lytTab)).getTabAt(index).view.performClick();
    }

    /** The start, then the Later tab, whose sign-in goes through the app's login screens; My list's feeds load with the token. */
    private static MainActivity signedIn() throws Exception {
        MainActivity main = (MainActivity) standin.Start.open();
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
        assertTrue(await(() -> main.app.isUserLoggedIn()));
        for (String type : new String[]{"subscribe", "bookmark", "listened_until"}) {
            assertTrue(type, await(() -> StandInServer.requests("/subscriptions?type=" + type).stream().anyMatch(r -> r.getHeader("Authorization") != null)));
        }
        return main;
    }

    /** Opens the Shows tab's show page. */
    private static void openShow(MainActivity main, String show) throws Exception {
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.btnShows).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains(show) && shown(root).contains("Stand-in Daily")));
        tappable(root, show).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).get(0).equals(show) && (shown(root).contains("Subscribe") || shown(root).contains("Subscribed"))));
    }

    /** Opens an episode's preview sheet from its row on the show page. */
    private static View preview(MainActivity main, String row) {
        ((View) tappable(main.getWindow().getDecorView(), row).getParent()).findViewById(R.id.lytButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog")).getDialog().getWindow().getDecorView();
    }

    /** The JSON bodies posted to the stand-in's subscriptions route of one type. */
    private static List<JSONObject> posted(String type) {
        return StandInServer.requests("/subscriptions").stream().filter(r -> r.getMethod().equals("POST")).map(MyListJobsTest::body)
                .filter(b -> b.optString("type").equals(type)).collect(java.util.stream.Collectors.toList());
    }

    private static JSONObject body(RecordedRequest request) {
        try {
            return new JSONObject(request.getBody().clone().readUtf8());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void followsAShowThenUnfollowsIt() throws Exception {
        MainActivity main = signedIn();
        View root = main.getWindow().getDecorView();
        openShow(main, "Stand-in Podcast");
        tappable(root, "Subscribe").performClick();
        assertTrue(await(() -> posted("subscribe").size() == 1 && shown(root).contains("Subscribed")));
        assertEquals(101, posted("subscribe").get(0).getInt("entity_id"));
        // My list shows the show and its episodes, as the stand-in now lists it for the user
        main.findViewById(R.id.btnLater).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("Stand-in Podcast", "A New Season"))));

        openShow(main, "Stand-in Podcast");
        tappable(root, "Subscribed").performClick();
        // the delete names the entry the stand-in gave (as the app reloaded its follows after the post)
        assertTrue(await(() -> StandInServer.requests("/subscriptions/").stream().anyMatch(r -> r.getMethod().equals("DELETE") && r.getPath().matches("/subscriptions/[1-9][0-9]*\\?type=subscribe"))));
        main.findViewById(R.id.btnLater).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Subscribe to shows on Radio to find them here.")));
        assertFalse(shown(root).contains("A New Season"));
    }

    @Test
    public void bookmarksEpisodesAndSortsThem() throws Exception {
        MainActivity main = signedIn();
        View root = main.getWindow().getDecorView();
        openShow(main, "Stand-in Podcast");
        tappable(root, "Season 1").performClick();
        assertTrue(await(() -> shown(root).contains("2. The Second Episode")));
        View sheet = preview(main, "2. The Second Episode");
        sheet.findViewById(R.id.btnListenLater).performClick();
        assertTrue(await(() -> shown(sheet).contains("Added to Later")));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog")).dismiss();
        tappable(root, "Season 2").performClick();
        assertTrue(await(() -> shown(root).contains("1. A New Season")));
        preview(main, "1. A New Season").findViewById(R.id.btnListenLater).performClick();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog")).dismiss();
        assertTrue(await(() -> posted("bookmark").size() == 2));
        assertEquals(List.of(1002, 1003), List.of(posted("bookmark").get(0).getInt("entity_id"), posted("bookmark").get(1).getInt("entity_id")));

        // the Later page lists them by date added; sorting by newest puts the later episode first
        main.findViewById(R.id.btnLater).performClick();
        page(main, 1);
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("Date added", "The Second Episode", "A New Season"))));
        assertTrue(shown(root).indexOf("The Second Episode") < shown(root).indexOf("A New Season"));
        tappable(root, "Date added").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SortDialog sort = (SortDialog) LaterFragment.instance.getChildFragmentManager().findFragmentByTag("Sort by");
        assertTrue(String.valueOf(shown(sort.rootView)), shown(sort.rootView).containsAll(List.of("Date added", "Newest", "Expiring soon")));
        sort.rootView.findViewById(R.id.txtPublished).performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Newest") && shown(root).indexOf("A New Season") < shown(root).indexOf("The Second Episode")));
    }

    @Test
    public void continueListeningShowsAnEpisodeStoppedPartWay() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity main = signedIn();
        View root = main.getWindow().getDecorView();
        openShow(main, "Stand-in Podcast");
        preview(main, "1. A New Season").findViewById(R.id.imgPlay).performClick();
        assertTrue(await(main.app::isOnDemandPlaying));
        // two minutes in, the user stops it: the position goes to the stand-in
        main.app.seekTo2(120000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        main.findViewById(R.id.btnPodcastPlayerPlayStop).performClick();
        assertTrue(await(() -> !posted("listened_until").isEmpty()));
        JSONObject progress = posted("listened_until").get(0);
        assertEquals(1003, progress.getInt("entity_id"));
        assertTrue(progress.toString(), progress.getInt("value") >= 120 && progress.getInt("value") < 180);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog")).dismiss();

        main.findViewById(R.id.btnLater).performClick();
        page(main, 2);
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("A New Season") && shown(root).stream().anyMatch(t -> t.endsWith(" 7 minutes left"))));
    }
}
