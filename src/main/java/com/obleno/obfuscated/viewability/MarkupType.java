/*
 * Markup kinds; toString yields the lowercase value, so HTML prints as "html" while name() still
 * returns HTML.
 */
package com.obleno.obfuscated.viewability;

public enum MarkupType {
    HTML("html"),
    NATIVE("native"),
    JAVASCRIPT("javascript");
    
    public final String value;

    MarkupType(String str) {
        this.value = str;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
