/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession;

/** When the impression counts. */
public enum ImpressionType {
    BEGIN_TO_RENDER
}
