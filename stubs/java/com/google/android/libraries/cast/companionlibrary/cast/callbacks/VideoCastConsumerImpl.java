/*
 * Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary:ccl),
 * which is not served here. It also stands in for the cast device: a device chosen with
 * onDeviceSelected connects at once, and the media it is given plays on an in-memory clock.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

/** A VideoCastConsumer whose callbacks do nothing until overridden. */
public class VideoCastConsumerImpl implements VideoCastConsumer {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDisconnectionReason(int reason) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onMediaLoadResult(int statusCode) {
    }

    @Override
    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
    }

    @Override
    public void onDataMessageReceived(String message) {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }
}
