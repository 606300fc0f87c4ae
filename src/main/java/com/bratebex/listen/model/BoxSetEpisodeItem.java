/*
 * A Gson model of one box set episode, mapped from the PascalCase JSON keys shown below; toString
 * shows only the title and the media URL.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class BoxSetEpisodeItem
{
    /*
      {
        "BoxSetEpisodeId": 0,
        "BoxSetId": 0,
        "BoxSetEpisodeType": "",
        "BoxSetEpisodeTitle": "",
        "BoxSetEpisodeDescription": "",
        "BoxSetEpisodeMediaUrl": "",
        "BoxSetEpisodeStationCode": "",
        "BoxSetEpisodeExpiryDate": "",
        "BoxSetEpisodeImageThumbnailUrl": "",
        "BoxSetEpisodeWideImageUrl": ""
      }
    */

    @SerializedName(value = "BoxSetEpisodeId")
    public int boxSetEpisodeId;
    /**
     * The int ids stay 0 when their keys are absent from the JSON.
     */
    @SerializedName(value = "BoxSetId")
    public int boxSetId;
    @SerializedName(value = "BoxSetEpisodeType")
    public String boxSetEpisodeType;
    @SerializedName(value = "BoxSetEpisodeTitle")
    public String boxSetEpisodeTitle;
    @SerializedName(value = "BoxSetEpisodeDescription")
    public String boxSetEpisodeDescription;
    @SerializedName(value = "BoxSetEpisodeMediaUrl")
    public String boxSetEpisodeMediaUrl;
    @SerializedName(value = "BoxSetEpisodeStationCode")
    public String boxSetEpisodeStationCode;
    @SerializedName(value = "BoxSetEpisodeImageThumbnailUrl")
    public String boxSetEpisodeImageThumbnailUrl;
    @SerializedName(value = "BoxSetEpisodeWideImageUrl")
    public String boxSetEpisodeWideImageUrl;
    /**
     * The expiry date is kept as the raw string; nothing here parses it.
     */
    @SerializedName(value = "BoxSetEpisodeExpiryDate")
    public String boxSetEpisodeExpiryDate;


    @Override
    public String toString()
    {
        return "BoxSetEpisodeItem{" +
            "boxSetEpisodeTitle='" + boxSetEpisodeTitle + '\'' +
            ", boxSetEpisodeMediaUrl='" + boxSetEpisodeMediaUrl + '\'' +
            '}';
    }
}
