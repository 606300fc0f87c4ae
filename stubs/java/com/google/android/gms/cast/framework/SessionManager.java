/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts and ends the session with the chosen cast device and tells its listeners. */
public final class SessionManager {
    private final CopyOnWriteArrayList<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    public Session getCurrentSession() {
        return current;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove((SessionManagerListener<CastSession>) listener);
    }

    /** The user chose a device: a session with it starts and connects. */
    public void startSession(CastDevice device) {
        CastSession session = new CastSession(UUID.randomUUID().toString(), device);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarting(session);
        }
        session.connected = true;
        current = session;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnding(session);
        }
        if (stopCasting && session.getRemoteMediaClient() != null) {
            session.getRemoteMediaClient().stop();
        }
        session.connected = false;
        current = null;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
