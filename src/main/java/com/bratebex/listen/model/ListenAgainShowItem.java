/*
 * Maps one listen-again show JSON object to fields through capitalised SerializedName keys, with
 * separate image URLs for the plain, square and wide images.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ListenAgainShowItem {

    @SerializedName("ShowDescription")
    public String showDescription;

    /**
     * Stays 0 when ShowId is missing from the JSON, since Gson leaves the int at its default.
     */
    @SerializedName("ShowId")
    public int showId;

    @SerializedName("ShowImageUrl")
    public String showImageUrl;

    @SerializedName("ShowSquareImageUrl")
    public String showSquareImageUrl;

    @SerializedName("ShowTitle")
    public String showTitle;

    @SerializedName("ShowWideImageUrl")
    public String showWideImageUrl;

    //------------------------------------------
    // Additional data
    //------------------------------------------

    @SerializedName("StationCode")
    public String stationCode;

    //------------------------------------------
    // Utility
    //------------------------------------------

    @Override
    public String toString() {
        // Includes only the title, so different shows with the same title print the same.
        return "ListenAgainShowItem{" +
                "showTitle='" + showTitle + '\'' +
                '}';
    }
}
