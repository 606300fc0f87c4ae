/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework;

/** Session lifecycle callbacks. */
public interface SessionManagerListener<T extends Session> {
    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResumeFailed(T session, int error);

    void onSessionSuspended(T session, int reason);
}
