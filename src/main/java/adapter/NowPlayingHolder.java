/*
 * Row holder for an on-demand item that redraws its play, premium and progress state once a
 * second. startUpdates takes the application, creates a fresh Handler and draws at once; after
 * that, ticker calls updateProgress, which reschedules itself while the view is attached. audible
 * may be set before or after startUpdates, and until it is set, ticks only reschedule. The attach
 * listener restarts the loop when the view comes back and cancels it when the view leaves.
 */
package adapter;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.PlaybackProgressBinder;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.renvolia.framework.controller.MainApplication;

import uk.co.freeradio.R;

public final class NowPlayingHolder extends RecyclerView.ViewHolder {

    public View root;
    public ImageView artwork;
    public View playBackground;
    public ImageView playIcon;
    public ImageView premiumIcon;
    public TextView titleText;
    public TextView infoText;
    public ProgressBar progressBar;
    public FrameLayout buttonLayout;

    /**
     * app and handler stay null until startUpdates runs. updateProgress needs both, so it must not
     * be called before startUpdates.
     */
    public ListenMainApplication app = null;
    public AudibleOnDemandItem audible = null;
    public Handler handler = null;
    public Runnable ticker = new Runnable() {
        @Override
        public final void run() {
            updateProgress();
        }
    };

    /**
     * Restarts ticks with a one-second delay on attach and cancels them on detach, once a handler
     * exists.
     */
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(ticker);
                handler.postDelayed(ticker, 1000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(ticker);
            }
        }
    };

    public NowPlayingHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        this.root.addOnAttachStateChangeListener(attachListener);
        artwork = (ImageView) itemView.findViewById(R.id.imgAudible);
        playBackground = itemView.findViewById(R.id.imgPlayBackground);
        playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);
        premiumIcon = (ImageView) itemView.findViewById(R.id.imgPremium);
        titleText = (TextView) itemView.findViewById(R.id.txtTitle);
        infoText = (TextView) itemView.findViewById(R.id.txtInfo);
        progressBar = (ProgressBar) itemView.findViewById(R.id.prgListen);
        buttonLayout = (FrameLayout) itemView.findViewById(R.id.lytButton);
    }

    public final void startUpdates() {
        app = (ListenMainApplication) MainApplication.instance;
        // Any tick queued on an earlier handler is cancelled first, so repeated calls leave only
        // the new handler's loop running.
        if (handler != null) {
            handler.removeCallbacks(ticker);
        }
        handler = new Handler();
        // This first post is replaced by the one that the updateProgress call below makes, so one
        // ticker runs after this call.
        handler.postDelayed(ticker, 1000);

        // Tints the progress bar with the primary colour before the first draw.
        progressBar.setProgressTintList(ColorStateList.valueOf(app.getPrimaryColor()));
        updateProgress();
    }

    public final void updateProgress() {
        if (audible != null) {
            if (!app.isPremiumUser() && audible.isPremiumOnly) {
                playIcon.setVisibility(View.GONE);
                playBackground.setVisibility(View.GONE);
                premiumIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.VISIBLE);
                playBackground.setVisibility(View.VISIBLE);
                premiumIcon.setVisibility(View.GONE);
                // The playing state comes from isPlayingOnDemand with the on-demand item itself,
                // not a converted copy.
                if (app.isPlayingOnDemand(audible)) {
                    playIcon.setImageResource(R.drawable.pause_small);
                } else {
                    playIcon.setImageResource(R.drawable.play_small);
                }
            }
            PlaybackProgressBinder.bindProgress(this.infoText, this.progressBar, this.audible);
        }
        // Reposts whether or not audible is set, while the row is attached to a window; the
        // attach listener starts it again when the row is attached.
        handler.removeCallbacks(ticker);
        if (root.isAttachedToWindow()) {
            handler.postDelayed(ticker, 1000);
        }
    }




}
