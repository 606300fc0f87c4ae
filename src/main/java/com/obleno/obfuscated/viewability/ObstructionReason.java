/*
 * Obstruction reasons with no custom string, so toString returns the constant name, for example
 * CLOSE_AD.
 */
package com.obleno.obfuscated.viewability;

public enum ObstructionReason {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
