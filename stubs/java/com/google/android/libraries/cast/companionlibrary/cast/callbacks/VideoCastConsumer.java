/*
 * Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary:ccl),
 * which is not served here. It also stands in for the cast device: a device chosen with
 * onDeviceSelected connects at once, and the media it is given plays on an in-memory clock.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

/** What a VideoCastManager tells its consumers. */
public interface VideoCastConsumer {
    void onConnected();

    void onDisconnected();

    void onDisconnectionReason(int reason);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onCastAvailabilityChanged(boolean castPresent);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onRemoteMediaPlayerStatusUpdated();

    void onRemoteMediaPlayerMetadataUpdated();

    void onMediaLoadResult(int statusCode);

    void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle);

    void onDataMessageReceived(String message);

    void onFailed(int resourceId, int statusCode);
}
