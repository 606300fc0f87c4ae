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

/**
 * Row holder for an on-demand item whose play state and progress are refreshed by a repeating
 * one-second ticker.
 */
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

    public ListenMainApplication app = null;
    public AudibleOnDemandItem audible = null;
    public Handler handler = null;
    /**
     * Each run calls updateProgress, which posts this runnable again, so the loop runs until the
     * callbacks are removed.
     */
    public Runnable ticker = new Runnable() {
        @Override
        public final void run() {
            updateProgress();
        }
    };

    public NowPlayingHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        artwork = (ImageView) itemView.findViewById(R.id.imgAudible);
        playBackground = itemView.findViewById(R.id.imgPlayBackground);
        playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);
        premiumIcon = (ImageView) itemView.findViewById(R.id.imgPremium);
        titleText = (TextView) itemView.findViewById(R.id.txtTitle);
        infoText = (TextView) itemView.findViewById(R.id.txtInfo);
        progressBar = (ProgressBar) itemView.findViewById(R.id.prgListen);
        buttonLayout = (FrameLayout) itemView.findViewById(R.id.lytButton);
    }

    /**
     * app is set here before updateProgress runs, because updateProgress reads app whenever
     * audible is set.
     */
    public final void startUpdates() {
        app = (ListenMainApplication) MainApplication.instance;
        handler = new Handler();
        // This first post adds one loop, and the updateProgress call below posts another, so two
        // tickers run side by side after this call.
        handler.postDelayed(ticker, 1000);

        progressBar.setProgressTintList(ColorStateList.valueOf(app.getPrimaryColor()));
        updateProgress();
    }

    /**
     * Premium-only items hide the play controls from non-premium users and show the premium icon
     * in their place.
     */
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
                if (app.isPlayingOnDemand(audible)) {
                    playIcon.setImageResource(R.drawable.pause_small);
                } else {
                    playIcon.setImageResource(R.drawable.play_small);
                }
            }
            PlaybackProgressBinder.bindProgress(this.infoText, this.progressBar, this.audible);
        }
        // Reposts whether or not audible is set, so the ticker keeps running while no item is
        // bound.
        handler.postDelayed(ticker, 1000);
    }




}
