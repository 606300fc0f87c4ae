/*
 * Reads a JSON stream into a Languages object with Gson, then notifies observers with either that
 * object or the parse exception. getLanguage passes lookups on to the stored Languages object.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.advert.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This parses the languages data into a POJO class
 * using the Gson library.
 */
@SuppressWarnings("unused")
public class LanguagesFeed extends Feed {
    private Gson gson;

    // The data
    public Languages languages;

    /* Returns the language specified */
    public Language getLanguage(final String code) {
        if (languages == null) {
            return null;
        }
        return languages.getLanguage(code);
    }

    @Override
    public void parseData(InputStream inputStream) {
        gson = new Gson();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Empty input makes Gson return null, so languages can be null even on success;
            // getLanguage then returns null for every code.
            languages = gson.fromJson(bufferedReader, Languages.class);
        }
        catch(JsonSyntaxException e) {
            // On a syntax error the assignment above never happens, so languages keeps whatever it
            // held before, and observers get the exception instead of data.
            setChanged();
            notifyObservers(e);
            return;
        }
        gson = null;
        setChanged();
        notifyObservers(languages);
    }
}
