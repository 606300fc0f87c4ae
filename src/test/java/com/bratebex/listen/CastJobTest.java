package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.cyrolio.freeradio.Application;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.renvolia.framework.chromecast.AimChromecast;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics2.CastChooserDialog;
import analytics2.CastControllerDialog;
import standin.Start;

/**
 * While a station plays, the main screen's cast button opens the cast chooser; the device
 * picked there plays the station's stream, and the controller dialog's stop ends casting.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the cast button and returns the dialog it shows, of that type. */
    private static Dialog tapCastButton(Activity main, Class<? extends DialogFragment> type) throws InterruptedException {
        find(main.getWindow().getDecorView(), MediaRouteButton.class).performClick();
        UserTaps.waitFor(200);
        for (androidx.fragment.app.Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void castsThePlayingStationToTheDevicePickedAndStopsFromTheController() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Activity main = Start.open();
        UserTaps.playStation(main, "fre1");
        for (int i = 0; i < 100 && !app.isStreamingPlaying(); i++) {
            UserTaps.waitFor(100);
        }

        ListView devices = tapCastButton(main, CastChooserDialog.class).findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        assertEquals("Living room", ((TextView) devices.getChildAt(0).findViewById(androidx.mediarouter.R.id.mr_chooser_route_name)).getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, devices.getItemIdAtPosition(0));
        for (int i = 0; i < 100 && !AimChromecast.getInstance().isPlaying(); i++) {
            UserTaps.waitFor(100);
        }
        assertTrue(AimChromecast.getInstance().isPlaying());
        MediaInfo cast = VideoCastManager.getInstance().getRemoteMediaInformation();
        assertEquals("https://api.radioapp.example/audio/fre1.mp3", cast.getContentId());
        assertEquals("Stand-in One", cast.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));

        Dialog controller = tapCastButton(main, CastControllerDialog.class);
        assertEquals("Living room", ((TextView) controller.findViewById(androidx.mediarouter.R.id.mr_name)).getText().toString());
        // "Stop casting"
        controller.findViewById(android.R.id.button1).performClick();
        UserTaps.waitFor(200);
        assertFalse(AimChromecast.getInstance().isConnected());
        assertFalse(AimChromecast.getInstance().isPlaying());
        assertFalse(app.isStreamingPlaying());
    }
}
