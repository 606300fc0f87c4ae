/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast;

/** Cast API types. */
public final class Cast {
    private Cast() {
    }

    /** Receives the receiver's messages on one namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
