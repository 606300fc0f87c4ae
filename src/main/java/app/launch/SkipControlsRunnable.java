/*
 * Sets four views found under the content view, each ANDed with the visible field. The radio skip
 * button and radio premium layout follow the HLS DVR skip flag, and the other skip button and
 * premium layout follow the RCS skip flag.
 */
package app.launch;

import android.view.View;

import com.bratebex.listen.controller.activity.NowPlayingActivity;
import com.bratebex.listen.model.StationManager;

import uk.co.freeradio.R;

/**
 * Shows the skip buttons and premium layouts only when skipping is enabled and allowed.
 */
public final class SkipControlsRunnable implements Runnable {

    public final boolean visible;
    public final NowPlayingActivity activity;


    public SkipControlsRunnable(NowPlayingActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }


    @Override
    public void run() {
        View contentView = activity.findViewById(android.R.id.content);
        // Does nothing when the content view is not found.
        if (contentView != null) {
            // Precedence makes the test (flag && visible) before the ternary, so both must be true
            // to get VISIBLE. Each child lookup must succeed, or a NullPointerException escapes,
            // because this method has no catch.
            contentView.findViewById(R.id.btnRadioSkip)
                    .setVisibility(StationManager.getInstance().isHlsDvrSkipEnabled()
                            && visible ? View.VISIBLE : View.GONE);

            contentView.findViewById(R.id.lytRadioPremium)
                    .setVisibility(StationManager.getInstance().isHlsDvrSkipEnabled()
                            && visible ? View.VISIBLE : View.GONE);

            contentView.findViewById(R.id.btnSkip)
                    .setVisibility(StationManager.getInstance().isRcsSkipEnabled()
                            && visible ? View.VISIBLE : View.GONE);

            contentView.findViewById(R.id.lytPremium)
                    .setVisibility(StationManager.getInstance().isRcsSkipEnabled()
                            && visible ? View.VISIBLE : View.GONE);

        }
    }
}
