/*
 * Glide target for the on-demand binder's default artwork. The loaded bitmap is stored on the
 * binder and, if a notification manager exists, the notification is redrawn with it and with the
 * binder's title, description and play and pause state.
 */
package app.player.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvolia.framework.player.OnDemandServiceBinder;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class OnDemandArtTarget extends CustomTarget<Bitmap> {

    public final OnDemandServiceBinder binder;

    public OnDemandArtTarget(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onResourceReady(final Bitmap obj, final Transition<? super Bitmap> transition) {
        final Bitmap logo = (Bitmap) obj;
        binder.defaultArtwork = logo;
        if (binder.notificationManager != null) {
            binder.notificationManager.update(binder.notificationIcon, logo, binder.title, binder.description, binder.isPlaying(), binder.paused);
        }
    }

    @Override
    public final void onLoadCleared(final Drawable placeholder) {

    }
}
