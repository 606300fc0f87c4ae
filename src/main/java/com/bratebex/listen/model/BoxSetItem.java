/*
 * A Gson model of one box set, mapped from the PascalCase JSON keys shown below; toString shows
 * only the title and the subtitle.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class BoxSetItem
{
    /*
      {
        "BoxSetId": 0,
        "BoxSetTitle": "",
        "BoxSetDescription": "",
        "BoxSetSubtitle": "",
        "BoxSetImageUrl": "",
        "BoxSetWideImageUrl": "",
        "BoxSetAdultsOnly": false,
        "StationId": 0,
        "StationCode": ""
      }
    */

    @SerializedName(value = "BoxSetId")
    public int boxSetId;
    @SerializedName(value = "BoxSetTitle")
    public String boxSetTitle;
    @SerializedName(value = "BoxSetDescription")
    public String boxSetDescription;
    @SerializedName(value = "BoxSetSubtitle")
    public String boxSetSubtitle;
    @SerializedName(value = "BoxSetImageUrl")
    public String boxSetImageUrl;
    @SerializedName(value = "BoxSetWideImageUrl")
    public String boxSetWideImageUrl;
    /**
     * Stays false when the key is absent, so a box set is treated as not adults-only unless the
     * JSON says otherwise.
     */
    @SerializedName(value = "BoxSetAdultsOnly")
    public boolean boxSetAdultsOnly;
    /**
     * Stays 0 when absent, like boxSetId.
     */
    @SerializedName(value = "StationId")
    public int stationId;
    @SerializedName(value = "StationCode")
    public String stationCode;

    @Override
    public String toString()
    {
        return "BoxSetItem{" +
            "boxSetTitle='" + boxSetTitle + '\'' +
            "boxSetSubtitle='" + boxSetSubtitle + '\'' +
            '}';
    }
}
