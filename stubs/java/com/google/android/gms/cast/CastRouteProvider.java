/*
 * Stand-in for the cast devices that Google Play services finds on the network (the Google Cast SDK,
 * com.google.android.gms:play-services-cast, is not served here): one device, offered as a media
 * route to every cast receiver application that discovery asks for.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

/** The cast device on this network, as a media route. */
public final class CastRouteProvider extends MediaRouteProvider {

    public CastRouteProvider(Context context) {
        super(context);
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        IntentFilter filter = new IntentFilter();
        if (request != null) {
            for (String category : request.getSelector().getControlCategories()) {
                if (category.startsWith("com.google.android.gms.cast.CATEGORY_CAST")) {
                    filter.addCategory(category);
                }
            }
        }
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("receiver-1", "Living room")
                .setDescription("Ready to cast").addControlFilter(filter).setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED).build()).build());
    }
}
