/*
 * Holds the list of Language entries and finds one by code, ignoring case and returning the first
 * match or null.
 */
package com.bratebex.listen.model;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Languages {
    public ArrayList<Language> languages;

    /* Returns the language specified */
    public Language getLanguage(final String code) {
        if (code == null || languages == null) {
            return null;
        }
        for (Language language: languages) {
            // Null entries and entries without a code are skipped, so two codes that differ only
            // in case cannot both be reached.
            if (language != null && language.code != null && language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return null;
    }
}
