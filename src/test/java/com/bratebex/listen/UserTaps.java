package com.bratebex.listen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import uk.co.freeradio.R;

/** What the SDK start tests do as a user (tap a station, wait while it loads) and as the device (play what the player was given). */
final class UserTaps {

    private UserTaps() {
    }

    /** Opens the Stations tab of the main screen and taps the row (not the logo) of the station with that code, location allowed. */
    static void playStation(Activity main, String stationCode) throws InterruptedException {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        main.findViewById(R.id.btnStations).performClick();
        View root = main.getWindow().getDecorView();
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            waitFor(100);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            row = find(root, stationCode);
        }
        row.performClick();
    }

    /**
     * The device's part: the audio decoder opens what the live player was given, its loopback
     * proxy's address, and the proxy fetches the stream from the stand-in. Returns the stream's
     * address as the player gave it to its proxy.
     */
    static String listen() throws Exception {
        StreamingPlayer player = (StreamingPlayer) MainApplication.instance.streamingBinder;
        for (int i = 0; i < 100 && (player.proxy == null || player.mediaPlayer == null || shadowOf(player.mediaPlayer).getDataSource() == null); i++) {
            waitFor(100);
        }
        String proxied = ReflectionHelpers.getField(shadowOf(player.mediaPlayer).getDataSource(), "dataSource");
        try (InputStream in = new URL(proxied).openStream()) {
            in.read();
        } catch (IOException e) {
            // the stand-in may have no audio at that address: the request is what counts
        }
        return proxied.substring(("http://127.0.0.1:" + player.proxy.port + "/").length());
    }

    /** Runs the main looper for about that many milliseconds, while feeds load on their threads. */
    static void waitFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis; i += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View find(View view, String stationCode) {
        if (!(view instanceof ImageView) && view.getTag() instanceof StationListItem && stationCode.equals(((StationListItem) view.getTag()).stationCode)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), stationCode);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
