/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A session with a cast device, with its remote media client and message channels. */
public final class CastSession extends Session {
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();

    CastSession(String sessionId, CastDevice device) {
        super(sessionId);
        this.device = device;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) {
        callbacks.remove(namespace);
    }

    /** A message from the receiver on a namespace reaches the callback set for it. */
    public void onMessageReceived(String namespace, String message) {
        Cast.MessageReceivedCallback callback = callbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(device, namespace, message);
        }
    }
}
