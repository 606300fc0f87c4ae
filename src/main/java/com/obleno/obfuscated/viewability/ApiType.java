/*
 * API kinds whose toString returns the lowercase value, not the constant name, so concatenation
 * yields "native", "javascript" or "none".
 */
package com.obleno.obfuscated.viewability;

public enum ApiType {
    NATIVE("native"),
    JAVASCRIPT("javascript"),
    NONE("none");
    
    public final String value;

    ApiType(String str) {
        this.value = str;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
