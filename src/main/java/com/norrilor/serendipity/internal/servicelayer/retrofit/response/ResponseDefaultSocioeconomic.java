/*
 * Carries the default-profile reply: an acorn_code integer and a string-to-string map of
 * geographies.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResponseDefaultSocioeconomic implements Serializable {

    private static final long serialVersionUID = -84678787951311192L;

    /**
     * Starts at -1 so a reply without acorn_code stays distinguishable; Gson keeps this
     * initializer because the implicit no-argument constructor runs.
     */
    @SerializedName("acorn_code")
    private int acornCode = -1;
    @SerializedName("geographies")
    private Map<String, String> geographies;

    public int getAcornCode() {
        return acornCode;
    }

    public Map<String, String> getGeographies() {
        // An absent geographies key yields a fresh empty map that is not stored back.
        if (geographies == null) {
            return new HashMap<>();
        } else {
            return geographies;
        }
    }
}
