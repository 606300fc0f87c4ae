/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One ad's measurement session. The real SDK hands its events to the verification scripts in a
 * web view; this stand-in records them in order (read with getEvents()), with the session's state.
 */
public final class AdSession {
    private static final List<AdSession> SESSIONS = new CopyOnWriteArrayList<>();

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<String> events = new ArrayList<>();
    private final Map<View, String> friendlyObstructions = new LinkedHashMap<>();
    private WeakReference<View> adView;
    private boolean started;
    private boolean finished;
    boolean hasAdEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
        if (!com.iab.omid.library.standin.Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (adSessionConfiguration == null || adSessionContext == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext must not be null");
        }
        AdSession session = new AdSession(adSessionConfiguration, adSessionContext);
        SESSIONS.add(session);
        return session;
    }

    public void start() {
        started = true;
    }

    /** Ends the session once: later events are refused. */
    public void finish() {
        if (!finished) {
            friendlyObstructions.clear();
            finished = true;
        }
    }

    public void registerAdView(View adView) {
        if (adView == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        if (!finished) {
            this.adView = new WeakReference<>(adView);
        }
    }

    public void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished) {
            friendlyObstructions.put(friendlyObstruction, purpose + (detailedReason == null ? "" : ":" + detailedReason));
        }
    }

    public void removeFriendlyObstruction(View friendlyObstruction) {
        friendlyObstructions.remove(friendlyObstruction);
    }

    public void removeAllFriendlyObstructions() {
        friendlyObstructions.clear();
    }

    public void error(ErrorType errorType, String message) {
        checkNotFinished();
        if (errorType == null) {
            throw new IllegalArgumentException("Error type is null");
        }
        events.add("error:" + errorType + ":" + message);
    }

    /** Hands an event to the verification scripts: only a started, unfinished session takes one. */
    public void publishEvent(String event) {
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
        checkNotFinished();
        events.add(event);
    }

    void checkNotFinished() {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    // What the session was given, for tests (the real SDK keeps it inside its web view).

    public static List<AdSession> getAdSessions() {
        return Collections.unmodifiableList(SESSIONS);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public View getAdView() {
        return adView == null ? null : adView.get();
    }

    public List<String> getEvents() {
        return Collections.unmodifiableList(events);
    }
}
