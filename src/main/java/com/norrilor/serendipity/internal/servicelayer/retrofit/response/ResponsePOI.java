/*
 * Wraps the list of POI objects that Gson parses from the geo-points reply under the key pois.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import android.text.TextUtils;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.POI;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.analytics.util.ListUtils;

public class ResponsePOI implements Serializable {

    private static final long serialVersionUID = 3518142979348470288L;

    @SerializedName("pois")
    public List<POI> pois;

    public List<POI> getPois() {
        return pois;
    }

    @Override
    public String toString() {
        // TextUtils.join calls toString on each POI and separates them with commas; when
        // ListUtils.isNotEmpty is false, the literal text null is printed instead.
        return "ResponsePOI{pois=".concat(ListUtils.isNotEmpty(pois) ? TextUtils.join(",", pois) : "null")
                .concat("}");
    }
}
