/*
 * Creative kinds; toString gives "generic" or "video" instead of the enum name.
 */
package com.obleno.obfuscated.viewability;

public enum CreativeType {
    GENERIC("generic"),
    VIDEO("video");
    
    public final String value;

    CreativeType(String str) {
        this.value = str;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
