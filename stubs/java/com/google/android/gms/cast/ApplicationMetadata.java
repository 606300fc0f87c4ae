/*
 * Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which is not served
 * here: the members the player framework calls, with plain in-memory behaviour.
 */
package com.google.android.gms.cast;

/** The receiver application a sender connected to. */
public final class ApplicationMetadata {
    private final String applicationId;
    private final String name;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }
}
