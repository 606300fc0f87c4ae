package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.player.StreamingPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Start;
import standin.StandInServer;
import uk.co.freeradio.R;

/** The listening jobs, each from the start (Start.open) through the taps a user makes. */
@RunWith(RobolectricTestRunner.class)
public class ListeningJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** Runs the main looper, with short sleeps for the feeds on their threads, until done holds or 10 s pass. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** The visible texts of the window that holds view, laid out at a phone's size. */
    public static List<String> shown(View view) {
        View window = view.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return texts(window);
    }

    /** The visible texts under view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The nearest view that takes a tap around the first visible text under root that equals text: an ancestor, else a view in the same row. */
    public static View tappable(View root, String text) {
        View window = root.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        View found = find(root, text);
        assertNotNull(text + " not in " + texts(root), found);
        for (View around = found; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
            if (around.hasOnClickListeners()) {
                return around;
            }
        }
        for (View around = found; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
            View tap = clickable(around);
            if (tap != null) {
                return tap;
            }
        }
        return found;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View tap = clickable(((ViewGroup) view).getChildAt(i));
                if (tap != null) {
                    return tap;
                }
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Reads the station's stream from the player's local proxy, as the device's media player does. */
    private static byte[] readThroughProxy(ListenMainApplication app, String stream) throws Exception {
        StreamingPlayer player = (StreamingPlayer) app.streamingBinder;
        try (InputStream in = new URL("http://127.0.0.1:" + player.proxy.port + "/" + stream).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String notificationTexts(Context context) {
        StringBuilder texts = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return texts.toString();
    }

    @Test
    public void aTappedStationPlaysItsStreamAndTheButtonStopsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity main = (MainActivity) Start.open();
        ListenMainApplication app = main.app;
        View home = main.findViewById(R.id.recItems);
        // the home page: the highlighted blocks as the top promos (their titles spoken), the other blocks with their texts
        ArrayList<View> promos = new ArrayList<>();
        home.findViewsWithText(promos, "Welcome", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(promos.isEmpty());
        assertTrue(String.valueOf(shown(home)), shown(home).containsAll(List.of("A new season", "The Stand-in Podcast is back", "Listen now")));

        // the first tap asks for location; the dialog's OK asks Android, whose answer plays the station
        tappable(home, "Stand-in Three").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1241, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(await(app::isStreamingPlaying));
        String stream = app.currentStation.getHqUrl();
        assertTrue(stream, stream.startsWith("https://api.radioapp.example/audio/fre3"));
        assertEquals(3 * standin.FrameworkApi.META_INTERVAL, readThroughProxy(app, stream).length);
        assertFalse(StandInServer.requests("/audio/fre3.mp3").isEmpty());
        View playBar = main.findViewById(R.id.lytControls);
        assertTrue(await(() -> texts(playBar).contains("Stand-in Three") && notificationTexts(app).contains("Stand-in Three")));

        // the play bar's button stops it
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertTrue(await(() -> !app.isStreamingPlaying()));

        // another station switches
        tappable(home, "Stand-in One").performClick();
        assertTrue(await(() -> app.isStreamingPlaying() && texts(playBar).contains("Stand-in One")));
        assertEquals("fre1", app.currentStation.getId());
        assertEquals(3 * standin.FrameworkApi.META_INTERVAL, readThroughProxy(app, app.currentStation.getHqUrl()).length);
        assertFalse(StandInServer.requests("/audio/fre1.mp3").isEmpty());
    }

    @Test
    public void browsesStationsShowsAndOpensAShowsPage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity main = (MainActivity) Start.open();
        View root = main.getWindow().getDecorView();

        // stations, with the brand's related stations
        tappable(root, "Stations").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Stand-in Three") && shown(root).contains("Try something else")));

        // shows, then one show
        tappable(root, "Shows").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Stand-in Podcast") && shown(root).contains("Stand-in Daily")));
        int asked = StandInServer.requests("/audibles").size();
        tappable(root, "Stand-in Podcast").performClick();
        // the show's page opens under its title and asks the stand-in for the show's episodes
        assertTrue(await(() -> StandInServer.requests("/audibles").size() > asked && shown(root).get(0).equals("Stand-in Podcast")));
        String episodes = StandInServer.requests("/audibles").get(asked).getRequestUrl().toString();
        assertTrue(episodes, episodes.contains("101"));
        // the episodes show, numbered, newest season first; another season's tab shows its episodes, the last tab all
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("Season 2", "Season 1", "1. A New Season"))));
        tappable(root, "Season 1").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("1. Stand-in Episode", "2. The Second Episode"))));
        assertFalse(shown(root).contains("1. A New Season"));
        tappable(root, "All episodes").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of("1. A New Season", "1. Stand-in Episode", "2. The Second Episode"))));
    }

    @Test
    public void anAdultsOnlyShowOpensOnlyAfterAnAdultsDateOfBirth() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        View root = main.getWindow().getDecorView();
        tappable(root, "Shows").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("Stand-in Stories")));
        int asked = StandInServer.requests("/audibles").size();
        tappable(root, "Stand-in Stories").performClick();

        // the age gate opens for the show; a date of birth ten years ago is refused and the gate stays
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AgeGateActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals("Stand-in Stories", gate.intent.getStringExtra("showName"));
        AgeGateActivity age = Robolectric.buildActivity(AgeGateActivity.class, gate.intent).setup().get();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        age.dayEdit.setText("1");
        age.monthEdit.setText("1");
        age.yearEdit.setText(String.valueOf(year - 10));
        age.findViewById(R.id.btnEnter).performClick();
        assertTrue(shown(age.warningText).contains("Sorry, you must be 18 or over to listen to this."));
        assertFalse(age.isFinishing());

        // thirty years ago passes: the shows page gets the gate's answer and opens the show's page
        age.yearEdit.setText(String.valueOf(year - 30));
        age.findViewById(R.id.btnEnter).performClick();
        assertTrue(age.isFinishing());
        shadowOf(main).receiveResult(gate.intent, shadowOf(age).getResultCode(), shadowOf(age).getResultIntent());
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).get(0).equals("Stand-in Stories") && shown(root).contains("The First Story")));
        assertTrue(StandInServer.requests("/audibles").get(asked).getRequestUrl().toString().contains("201"));

        // back on the shows page, the next tap goes straight in
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(String.valueOf(shown(root)), await(() -> !shown(root).contains("The First Story")));
        shadowOf(main).clearNextStartedActivities();
        tappable(root, "Stand-in Stories").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> StandInServer.requests("/audibles").size() > asked + 1 && shown(root).contains("The First Story")));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anEpisodePlaysFromItsPreviewAndResumesWhereItStopped() throws Exception {
        // the device's media player reads the episode from its address, ten minutes long
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            new Thread(() -> {
                try (InputStream in = new URL(org.robolectric.util.ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                    in.read(new byte[4096]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        MainActivity main = (MainActivity) Start.open();
        ListenMainApplication app = main.app;
        View root = main.getWindow().getDecorView();
        tappable(root, "Shows").performClick();
        assertTrue(await(() -> shown(root).contains("Stand-in Podcast")));
        tappable(root, "Stand-in Podcast").performClick();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).contains("1. A New Season")));

        // the episode's row opens its preview sheet, whose play button plays the episode from the stand-in
        ((View) find(root, "1. A New Season").getParent()).findViewById(R.id.lytButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment preview = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog");
        assertNotNull(preview);
        View sheet = preview.getDialog().getWindow().getDecorView();
        assertTrue(String.valueOf(shown(sheet)), shown(sheet).contains("A New Season"));
        sheet.findViewById(R.id.imgPlay).performClick();
        assertTrue(await(app::isOnDemandPlaying));
        assertTrue(await(() -> !StandInServer.requests("/audio/episode1003.mp3").isEmpty()));

        // stopped two minutes in, then played again: it resumes just before where it stopped
        app.seekTo2(120000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        main.findViewById(R.id.btnPodcastPlayerPlayStop).performClick();
        assertTrue(await(() -> !app.isOnDemandPlaying()));
        sheet.findViewById(R.id.imgPlay).performClick();
        assertTrue(await(app::isOnDemandPlaying));
        assertTrue(String.valueOf(app.getCurrentPosition()), app.getCurrentPosition() >= 100000);
    }
}
