/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession.media;

/** Where the ad plays in the content. */
public enum Position {
    STANDALONE
}
