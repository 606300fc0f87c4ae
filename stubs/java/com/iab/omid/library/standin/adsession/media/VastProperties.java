/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession.media;

/** What the VAST document says of the media: its skip offset, whether it plays by itself and where. */
public final class VastProperties {
    private final boolean isSkippable;
    private final Float skipOffset;
    private final boolean isAutoPlay;
    private final Position position;

    private VastProperties(boolean isSkippable, Float skipOffset, boolean isAutoPlay, Position position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay, Position position) {
        if (position == null) {
            throw new IllegalArgumentException("Position is null");
        }
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        if (position == null) {
            throw new IllegalArgumentException("Position is null");
        }
        return new VastProperties(false, null, isAutoPlay, position);
    }

    /** The form the verification scripts get: {"skippable":..,"skipOffset":..,"autoPlay":..,"position":..}. */
    @Override
    public String toString() {
        return "{\"skippable\":" + isSkippable + (isSkippable ? ",\"skipOffset\":" + skipOffset : "")
                + ",\"autoPlay\":" + isAutoPlay + ",\"position\":\"" + position.name().toLowerCase() + "\"}";
    }
}
