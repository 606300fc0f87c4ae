/*
 * Describes one media playback event for the consumption payload: which asset, where the play head
 * was, the asset's duration, the action taken and when, plus free-form metadata kept as a raw Gson
 * JSON tree. Gson reads and writes each annotated field under its snake_case key. consumptionId is
 * transient, so it never appears in the JSON and is only set locally through setConsumptionId
 * after the object exists. The other fields are plain mutable values with no validation.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitConsumptionEntity implements Serializable {

    private static final long serialVersionUID = 8477746575960718343L;

    @SerializedName("media_delivery")
    public String mediaDelivery;

    @SerializedName("media_asset_identifier")
    public String mediaAssetId;

    @SerializedName("media_asset_title")
    public String mediaAssetTitle;

    /**
     * This is a primitive long, so an absent key yields 0; no unit conversion happens here.
     */
    @SerializedName("play_head_position")
    public long playHeadPosition;

    @SerializedName("media_asset_duration")
    public long mediaAssetDuration;

    @SerializedName("media_action")
    public String mediaAction;

    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Kept as a JsonObject so arbitrary nested keys survive a read-and-write round trip without a
     * matching Java type.
     */
    @SerializedName("metadata")
    public JsonObject metadata;

    /**
     * The transient modifier excludes this field from Gson output and from Java serialization, so
     * after deserialising either way it is null until set again.
     */
    public transient String consumptionId;

    public RetrofitConsumptionEntity() {
    }

    /**
     * Parameter order differs from field order, and the two long values sit at positions three and
     * five, so swapping them still compiles. consumptionId is not taken here.
     */
    public RetrofitConsumptionEntity(
            String mediaDelivery,
            String mediaAssetId,
            long playHeadPosition,
            String mediaAction,
            long mediaAssetDuration,
            JsonObject metadata,
            String timestamp,
            String mediaAssetTitle) {
        this.mediaDelivery = mediaDelivery;
        this.mediaAssetId = mediaAssetId;
        this.playHeadPosition = playHeadPosition;
        this.mediaAction = mediaAction;
        this.mediaAssetDuration = mediaAssetDuration;
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.mediaAssetTitle = mediaAssetTitle;
    }

    public String getConsumptionId() {
        return consumptionId;
    }

    public String getMediaAction() {
        return mediaAction;
    }

    public long getMediaAssetDuration() {
        return mediaAssetDuration;
    }

    public String getMediaAssetId() {
        return mediaAssetId;
    }

    public String getMediaAssetTitle() {
        return mediaAssetTitle;
    }

    public String getMediaDelivery() {
        return mediaDelivery;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public long getPlayHeadPosition() {
        return playHeadPosition;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setConsumptionId(String consumptionId) {
        this.consumptionId = consumptionId;
    }

    public void setMediaAction(String mediaAction) {
        this.mediaAction = mediaAction;
    }

    public void setMediaAssetDuration(long mediaAssetDuration) {
        this.mediaAssetDuration = mediaAssetDuration;
    }

    public void setMediaAssetId(String mediaAssetId) {
        this.mediaAssetId = mediaAssetId;
    }

    public void setMediaAssetTitle(String mediaAssetTitle) {
        this.mediaAssetTitle = mediaAssetTitle;
    }

    public void setMediaDelivery(String mediaDelivery) {
        this.mediaDelivery = mediaDelivery;
    }

    public void setMetadata(JsonObject metadata) {
        this.metadata = metadata;
    }

    public void setPlayHeadPosition(long playHeadPosition) {
        this.playHeadPosition = playHeadPosition;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
