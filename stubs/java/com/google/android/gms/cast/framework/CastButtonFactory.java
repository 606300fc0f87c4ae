/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

/** Sets up the cast button of a menu. */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        if (provider != null) {
            provider.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        }
        return item;
    }
}
