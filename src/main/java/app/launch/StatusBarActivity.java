/*
 * Colours the status bar with a darkened form of the current station colour, ignoring any failure.
 */
package app.launch;

import android.view.Window;
import android.view.WindowManager;

public class StatusBarActivity extends MainPlaybarActivity {


    @Override
    public void tint() {
        try {
            Window window = getWindow();
            // This flag lets the window paint the status bar background, so the colour set next
            // takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkenColor(app.getStationColorInt()));
        } catch (Exception e) {   }
    }
}
