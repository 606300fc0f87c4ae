/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/** The app's cast context: its session manager and the receiver application it casts to. */
public final class CastContext {
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();
    private String receiverApplicationId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setReceiverApplicationId(String applicationId) {
        receiverApplicationId = applicationId;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(receiverApplicationId)).build();
    }
}
