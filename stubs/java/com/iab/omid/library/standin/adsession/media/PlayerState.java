/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession.media;

/** The size of the media player. Its string form is the value sent to the verification scripts. */
public enum PlayerState {
    MINIMIZED("minimized"), COLLAPSED("collapsed"), NORMAL("normal"), EXPANDED("expanded"), FULLSCREEN("fullscreen");

    private final String value;

    PlayerState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
