/* Stand-in for the Sourcepoint consent library (cmplibrary 6.x API), which is not served here. */
package com.sourcepoint.cmplibrary.model;

public enum MessageLanguage {
    ENGLISH("EN"), FRENCH("FR"), GERMAN("DE");

    public final String value;

    MessageLanguage(String value) {
        this.value = value;
    }
}
