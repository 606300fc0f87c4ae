package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.cyrolio.freeradio.Application;
import com.google.android.gms.cast.framework.CastContext;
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
 * Job 10: the cast button of the main screen, while a station plays, opens the chooser; the device
 * picked there plays the station's stream, and the controller dialog stops casting.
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment dialog(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            System.out.println("fragment " + fragment);
        }
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(((FragmentActivity) main).getSupportFragmentManager().getFragments().size() - 1);
    }

    @Test
    public void castsThePlayingStationToTheDevicePickedAndStopsFromTheController() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Activity main = Start.open();
        UserTaps.playStation(main, "fre1");
        for (int i = 0; i < 100 && !app.isStreamingPlaying(); i++) {
            UserTaps.waitFor(100);
        }
        System.out.println("cast player " + AimChromecast.getInstance().getClass());
        androidx.appcompat.widget.Toolbar tb = main.findViewById(uk.co.freeradio.R.id.tlbMain);
        System.out.println("menu " + tb.getMenu().size() + " item " + tb.getMenu().findItem(uk.co.freeradio.R.id.media_route_menu_item) + " av " + (tb.getMenu().findItem(uk.co.freeradio.R.id.media_route_menu_item) == null ? null : tb.getMenu().findItem(uk.co.freeradio.R.id.media_route_menu_item).getActionView()) + " chromecastEnabled " + ((app.launch.MainPlaybarActivity) main).chromecastEnabled);
        MediaRouteButton button = find(main.getWindow().getDecorView(), MediaRouteButton.class);
        System.out.println("button " + button + " vis " + (button == null ? -1 : button.getVisibility()));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        UserTaps.waitFor(200);
        Fragment chooser = dialog(main);
        assertTrue(String.valueOf(chooser), chooser instanceof CastChooserDialog);
        ListView routes = ((CastChooserDialog) chooser).getDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        System.out.println("routes " + routes.getCount());
        routes.performItemClick(routes.getChildAt(0), 0, routes.getItemIdAtPosition(0));
        for (int i = 0; i < 100 && !AimChromecast.getInstance().isPlaying(); i++) {
            UserTaps.waitFor(100);
        }
        assertTrue(AimChromecast.getInstance().isPlaying());
        System.out.println("content " + CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId());

        button.performClick();
        UserTaps.waitFor(200);
        Fragment controller = dialog(main);
        assertTrue(String.valueOf(controller), controller instanceof CastControllerDialog);
        ((CastControllerDialog) controller).getDialog().findViewById(android.R.id.button1).performClick();
        UserTaps.waitFor(200);
        assertFalse(AimChromecast.getInstance().isConnected());
    }
}
