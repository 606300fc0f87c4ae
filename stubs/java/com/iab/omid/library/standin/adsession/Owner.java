/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession;

/** Which layer reports an event type. */
public enum Owner {
    NATIVE
}
