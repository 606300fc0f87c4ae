/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework;

/** The receiver application the cast context uses. */
public final class CastOptions {
    private final String receiverApplicationId;

    CastOptions(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private String receiverApplicationId = "CC1AD845";

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId);
        }
    }
}
