/*
 * Shows the go-live button only while the station manager reports that the stream is not live.
 * Both live control groups are shown or hidden together, following the visible flag.
 */
package app.launch;

import android.view.View;

import com.bratebex.listen.controller.activity.NowPlayingActivity;
import com.bratebex.listen.model.StationManager;

import uk.co.freeradio.R;

/**
 * Updates the visibility of the live button and the live controls.
 */
public final class LiveControlsRunnable implements Runnable {

    public final boolean visible;
    public final NowPlayingActivity activity;


    public LiveControlsRunnable(NowPlayingActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        try {
            if (!StationManager.getInstance().isLive()) {
                // A lookup that fails here throws, and the empty catch below then drops the rest
                // of the update, including the control groups.
                activity.findViewById(android.R.id.content)
                        .findViewById(R.id.btnRadioLive1)
                        .setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(android.R.id.content)
                        .findViewById(R.id.btnRadioLive1)
                        .setVisibility(View.GONE);
            }
            // true gives VISIBLE and false gives GONE, so hidden controls take up no layout space.
            activity.liveControls.setVisibility(visible ? View.VISIBLE : View.GONE);
            activity.liveSeekableControls.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
    }
}
