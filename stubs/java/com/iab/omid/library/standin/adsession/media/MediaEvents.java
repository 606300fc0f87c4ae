/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession.media;

import com.iab.omid.library.standin.adsession.AdSession;

/**
 * The media playback events of a native audio or video ad; one per session, made before it starts.
 * Every event needs a started, unfinished session (else IllegalStateException).
 */
public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.isStarted()) {
            throw new IllegalStateException("AdSession is started");
        }
        return new MediaEvents(adSession);
    }

    /** Duration in seconds, above 0; the player's volume from 0 to 1 (else IllegalArgumentException). */
    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0.0f) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        if (mediaPlayerVolume < 0.0f || mediaPlayerVolume > 1.0f) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        adSession.publishEvent("start:{\"duration\":" + duration + ",\"mediaPlayerVolume\":" + mediaPlayerVolume + "}");
    }

    public void firstQuartile() {
        adSession.publishEvent("firstQuartile");
    }

    public void midpoint() {
        adSession.publishEvent("midpoint");
    }

    public void thirdQuartile() {
        adSession.publishEvent("thirdQuartile");
    }

    public void complete() {
        adSession.publishEvent("complete");
    }

    public void pause() {
        adSession.publishEvent("pause");
    }

    public void resume() {
        adSession.publishEvent("resume");
    }

    public void skipped() {
        adSession.publishEvent("skipped");
    }

    public void playerStateChange(PlayerState playerState) {
        if (playerState == null) {
            throw new IllegalArgumentException("PlayerState is null");
        }
        adSession.publishEvent("playerStateChange:" + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) {
            throw new IllegalArgumentException("InteractionType is null");
        }
        adSession.publishEvent("adUserInteraction:" + interactionType);
    }
}
