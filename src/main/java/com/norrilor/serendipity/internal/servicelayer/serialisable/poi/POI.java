/*
 * Gson-mapped point of interest with a type, geohash, identifier, list of modes and a name, plus a
 * toString for logs.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.analytics.util.ListUtils;

import java.io.Serializable;
import java.util.List;

public class POI implements Serializable {

    private static final long serialVersionUID = 2682787082859011380L;
    @SerializedName("type")
    public String type;

    @SerializedName("geohash")
    public String geohash;

    @SerializedName("poi_id")
    public String poiId;

    /**
     * Stays null when the JSON has no mode key. getMode returns this same list reference, so
     * changes made by callers show up here.
     */
    @SerializedName("mode")
    public List<String> mode = null;

    @SerializedName("name")
    public String name;

    public String getGeohash() {
        return geohash;
    }

    public List<String> getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // When ListUtils.isNotEmpty accepts the list, the modes are joined with commas, so a list
        // of walk and bus prints as mode=walk,bus. Otherwise the text null is printed. Unlike the
        // other fields, the result is not quoted.
        String modeContents;
        if (ListUtils.isNotEmpty(mode)) {
            modeContents = TextUtils.join(",", mode);
        } else {
            modeContents = "null";
        }

        return "Poi{" +
                "type='" + type + '\'' +
                ", geohash='" + geohash + '\'' +
                ", poiId='" + poiId + '\'' +
                ", mode=" + modeContents +
                ", name='" + name + '\'' +
                '}';
    }
}
