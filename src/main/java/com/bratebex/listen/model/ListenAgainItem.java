/*
 * Maps one listen-again JSON object to fields through Gson's SerializedName keys. The media URL,
 * schedule texts and image URLs stay as raw strings, along with the show, schedule and station
 * identifiers.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ListenAgainItem {

    /**
     * The only key in lower camel case; the other keys start with a capital letter.
     */
    @SerializedName("mediaUrl")
    public String mediaUrl;

    @SerializedName("ScheduleDescription")
    public String scheduleDescription;

    /**
     * Kept as raw text; nothing here parses it as a date.
     */
    @SerializedName("ScheduleExpiresAt")
    public String scheduleExpiresAt;

    @SerializedName("ScheduleImageUrl")
    public String scheduleImageUrl;

    @SerializedName("ScheduleLargeImageUrl")
    public String scheduleLargeImageUrl;

    @SerializedName("ScheduleTitle")
    public String scheduleTitle;

    @SerializedName("ScheduleWideImageUrl")
    public String scheduleWideImageUrl;

    //------------------------------------------
    // Additional data
    //------------------------------------------

    @SerializedName("ShowId")
    public int showId;

    /**
     * When the JSON has no ShowId or ScheduleId, these ints stay 0, so 0 cannot be told apart from
     * a missing id.
     */
    @SerializedName("ScheduleId")
    public int scheduleId;

    @SerializedName("ScheduleStationCode")
    public String scheduleStationCode;

    //------------------------------------------
    // Utility
    //------------------------------------------

    @Override
    public String toString() {
        // Prints only the title and media URL, so two items can print the same while other fields
        // differ.
        return "ListenAgainItem{" +
                "scheduleTitle='" + scheduleTitle + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                '}';
    }
}
