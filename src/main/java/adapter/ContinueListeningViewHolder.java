package adapter;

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

/**
 * Row of an episode to continue. While the row is on screen (from refresh() until the adapter
 * drops the handler) its play icon and listening progress are updated every second.
 */
public final class ContinueListeningViewHolder extends RecyclerView.ViewHolder {

    public ImageView artwork;
    public View playBackground;
    public ImageView playButton;
    public ImageView premiumIcon;
    public TextView titleText;
    public TextView infoText;
    public ProgressBar progressBar;
    public FrameLayout buttonLayout;

    // The item bound to the row, and the one being followed while the row is on screen.
    public AudibleOnDemandItem onDemandItem = null;
    public AudibleOnDemandItem audibleItem = null;
    public Handler handler = null;
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 1000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (handler != null) {
                handler.removeCallbacks(updateRunnable);
            }
        }
    };

    public ContinueListeningViewHolder(View itemView) {
        super(itemView);
        itemView.addOnAttachStateChangeListener(attachListener);
        artwork = (ImageView) itemView.findViewById(R.id.imgAudible);
        playBackground = itemView.findViewById(R.id.imgPlayBackground);
        playButton = (ImageView) itemView.findViewById(R.id.imgPlay);
        premiumIcon = (ImageView) itemView.findViewById(R.id.imgPremium);
        titleText = (TextView) itemView.findViewById(R.id.txtTitle);
        infoText = (TextView) itemView.findViewById(R.id.txtInfo);
        progressBar = (ProgressBar) itemView.findViewById(R.id.prgListen);
        buttonLayout = (FrameLayout) itemView.findViewById(R.id.lytButton);
    }

    /** Starts following the bound item: updates the row now and then every second. */
    public void refresh() {
        audibleItem = onDemandItem;
        if (handler == null) {
            handler = new Handler();
        }
        update();
    }

    public void update() {
        ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
        if (audibleItem != null && app != null && !audibleItem.isExpired()
                && (app.isPremiumUser() || !audibleItem.isPremiumOnly)) {
            playButton.setImageResource(app.isPlayingOnDemand(audibleItem) ? R.drawable.pause_small : R.drawable.play_small);
            PlaybackProgressBinder.bindProgress(infoText, progressBar, audibleItem);
        }
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            if (itemView.isAttachedToWindow()) {
                handler.postDelayed(updateRunnable, 1000);
            }
        }
    }
}
