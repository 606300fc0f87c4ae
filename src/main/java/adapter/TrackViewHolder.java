/*
 * Holds one track row and keeps its now-playing icon in step with playback by polling.
 * progressChecker calls updatePlaybackIndicator, which compares the app's buffer position with the
 * row's track range and reposts itself every 2000 ms while the row is attached. app and handler
 * start null and are filled in by the adapter when the row is attached, so they must be set before
 * polling runs; the attach listener restarts the chain and the detach listener removes it.
 */
package adapter;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.TracklistItem;

import uk.co.freeradio.R;

public final class TrackViewHolder extends RecyclerView.ViewHolder {

    public static final int UNSET;

    static {
        UNSET = 0;
    }

    public ImageView trackImage;
    public ImageView playingIcon;
    public TextView titleText;
    public TextView infoText;
    public TextView durationText;
    public FrameLayout button;

    public ListenMainApplication app = null;
    public TracklistItem track = null;
    public Handler handler = null;
    /**
     * Kept as one Runnable instance so removeCallbacks finds and cancels the same object that was
     * posted.
     */
    public Runnable progressChecker = () -> updatePlaybackIndicator();

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Removing before posting keeps at most one pending poll even if the row is attached
            // more than once.
            if (handler != null) {
                handler.removeCallbacks(progressChecker);
                handler.postDelayed(progressChecker, 2000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(progressChecker);
            }
        }
    };

    public TrackViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.addOnAttachStateChangeListener(attachListener);
        RelativeLayout rootView = (RelativeLayout)itemView;
        trackImage = itemView.findViewById(R.id.imgTrack);
        playingIcon = itemView.findViewById(R.id.imgPlaying);
        titleText = itemView.findViewById(R.id.txtTitle);
        infoText = itemView.findViewById(R.id.txtInfo);
        durationText = itemView.findViewById(R.id.txtDuration);
        button = itemView.findViewById(R.id.lytButton);
    }

    /**
     * Show or hide the "Now Playing" indicator based
     * on the current audio playback position
     */
    public final void updatePlaybackIndicator() {
        // Example: for a track from 60000 to 240000 ms, a position of 120000 shows the icon, while
        // exactly 60000 or 240000 hides it, since both bounds are excluded.
        if (track != null) {
            final long position = app.getBufferPosition();
            if (position > track.startPositionMs
                    && position < track.endPositionMs) {
                if (playingIcon.getVisibility() != View.VISIBLE) {
                    playingIcon.setVisibility(View.VISIBLE);
                }
            }
            else {
                // INVISIBLE, unlike GONE, keeps the icon's space, so the row's layout does not
                // shift as playback moves on.
                if (playingIcon.getVisibility() != View.INVISIBLE) {
                    playingIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The method reschedules itself every 2000 ms while the row is attached to a window, even
        // when track is null; the attach listener starts it again when the row is attached.
        handler.removeCallbacks(progressChecker);
        if (itemView.isAttachedToWindow()) {
            handler.postDelayed(progressChecker, 2000);
        }
    }
}
