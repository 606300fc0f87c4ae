/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession.media;

/** A user interaction with the ad. Its string form is the value sent to the verification scripts. */
public enum InteractionType {
    CLICK("click");

    private final String value;

    InteractionType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
