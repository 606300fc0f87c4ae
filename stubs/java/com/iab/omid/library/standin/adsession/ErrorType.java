/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin.adsession;

/** The kind of error reported to the verification scripts. Its string form is the value sent to the verification scripts. */
public enum ErrorType {
    MEDIA("media");

    private final String value;

    ErrorType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
