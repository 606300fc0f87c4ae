package util;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.internal.ads.AppLog;

/**
 * Image-load listener for the episode screen's show logo: logs a failed load, and leaves
 * showing the image (or the failure) to Glide.
 */
public final class ExoAudioPlayer implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        AppLog.error("Logo load failed: " + model + (e != null ? " " + e.getMessage() : ""));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
