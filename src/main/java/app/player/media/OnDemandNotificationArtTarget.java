/*
 * Glide target for on-demand notification art: the loaded bitmap is stored as the binder's
 * artwork, and the notification is shown with it and with the title and description of the current
 * item.
 */
package app.player.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class OnDemandNotificationArtTarget extends CustomTarget<Bitmap> {

    public final OnDemandServiceBinder binder;

    public OnDemandNotificationArtTarget(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onResourceReady(final Bitmap obj, final Transition<? super Bitmap> transition) {
        final Bitmap logo = (Bitmap) obj;
        binder.artwork = logo;

        // currentIndex must be within items when the load finishes, or get throws.
        final OnDemandItem onDemandItem = binder.items.get(binder.currentIndex);
        binder.showNotification(onDemandItem.title, onDemandItem.description, binder.artwork);
    }

    @Override
    public final void onLoadCleared(final Drawable placeholder) {

    }
}
