package advert.ui;

import android.os.Bundle;
import android.view.Menu;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;

import uk.co.freeradio.R;

/**
 * Registers this activity as a Chromecast observer only when the app setting enables casting.
 */
public abstract class ChromecastActivity extends ContentActivity {

    public boolean chromecastEnabled;

    public ChromecastActivity() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (application.isStarted) {
            // check to see if chromecast is enabled
            chromecastEnabled = application.sharedSettings.hasConfigValue("app", "chromecastEnabled") && application.sharedSettings.getConfigValue("app", "chromecastEnabled").equalsIgnoreCase("true");
            // The setting must exist and equal "true", ignoring case. A missing setting disables
            // casting, and nothing is registered before the app has started.
            if (chromecastEnabled && ((AimChromecast) AimChromecast.getInstance()).initialized) {
                // add observer to listen to the chromecast events
                AimChromecast.getInstance().addObserver(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The flag is read again here, so a change made after onCreate affects the later pause and
        // resume registration.
        if (application.isStarted) {
            // check to see if chromecast is enabled
            chromecastEnabled = application.sharedSettings.hasConfigValue("app", "chromecastEnabled") && application.sharedSettings.getConfigValue("app", "chromecastEnabled").equalsIgnoreCase("true");

            // The route button is set up only when the inflated menu already holds the route item.
            if (chromecastEnabled && (menu.findItem(R.id.media_route_menu_item) != null)) {
                AimChromecast.getInstance().setUpMediaRouteButton(menu);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chromecastEnabled) {
            // removes observer to listen to the chromecast events
            AimChromecast.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is removed on pause and added again on resume, so events arrive only while
        // the activity is in the foreground.
        if (chromecastEnabled) {
            // removes observer to listen to the chromecast events
            AimChromecast.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chromecastEnabled) {
            // add observer to listen to the chromecast events
            AimChromecast.getInstance().addObserver(this);
        }
    }
}
