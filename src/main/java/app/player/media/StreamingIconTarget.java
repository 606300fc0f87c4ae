/*
 * Glide target for the streaming icon: the loaded bitmap becomes the binder's artwork with the
 * pending flag set, and showNotification is then called directly without checking for a notifier.
 */
package app.player.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvolia.framework.player.StreamingServiceBinder;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class StreamingIconTarget extends CustomTarget<Bitmap> {

    public final StreamingServiceBinder binder;

    public StreamingIconTarget(final StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onResourceReady(final Bitmap obj, final Transition<? super Bitmap> transition) {
        final Bitmap icon = (Bitmap) obj;
        binder.artworkPending = true;
        binder.artwork = icon;
        binder.showNotification();
    }

    @Override
    public final void onLoadCleared(final Drawable placeholder) {

    }
}
