/*
 * Glide target for streaming notification art: the loaded bitmap is stored on the binder with the
 * pending flag set. When a notifier exists, it is cast to NotificationController and updated with
 * the icon, the art, the song title and artist, and the active and keep-alive flags.
 */
package app.player.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvolia.framework.player.StreamingServiceBinder;

import notification.NotificationController;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class StreamingArtTarget extends CustomTarget<Bitmap> {

    public final StreamingServiceBinder binder;

    public StreamingArtTarget(final StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onResourceReady(final Bitmap obj, final Transition<? super Bitmap> transition) {
        final Bitmap art = (Bitmap) obj;

        binder.artworkPending = true;
        binder.notificationArt = art;

        // Without a notifier, the art is only kept on the binder for a later notification.
        if (binder.notifier == null) {
            return;
        }

        ((NotificationController) binder.notifier).update(binder.notificationIcon, art, binder.songTitle, binder.songArtist, binder.isActive(), binder.keepAlive);
    }

    @Override
    public final void onLoadCleared(final Drawable placeholder) {

    }
}
