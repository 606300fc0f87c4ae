// Stand-in for the Nielsen App SDK (com.nielsen.app.sdk), which is not served here.
// Only the member the app calls: the user's measurement opt-out page.
package com.nielsen.app.sdk;

public class AppSdk {

    private final String optOutUrl;

    public AppSdk(String optOutUrl) {
        this.optOutUrl = optOutUrl;
    }

    /** The opt-out page the SDK was set up with, or "" when it has none. */
    public String userOptOutURLString() {
        return optOutUrl == null ? "" : optOutUrl;
    }
}
