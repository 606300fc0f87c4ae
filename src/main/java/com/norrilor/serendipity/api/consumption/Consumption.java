/*
 * Record of one playback event: which media asset, whether playback started or stopped, how the
 * media was delivered, when it happened, where the play head was and how long the asset runs, plus
 * free-form JSON metadata. Every field is fixed in the constructor except casting. Casting starts
 * false and can only be changed afterwards through setCasting.
 */
package com.norrilor.serendipity.api.consumption;

import java.util.Date;

import org.json.JSONObject;

public class Consumption {

    public final Action action;
    /**
     * The only non-final field. It is never set by the constructor, so it stays false until
     * setCasting is called.
     */
    public boolean casting;
    public final Delivery delivery;
    public final long mediaAssetDuration;
    public final String mediaAssetId;
    public final JSONObject metaData;
    public final long playHeadPosition;
    public final Date timestamp;

    public Consumption(String mediaAssetId, Action action, Delivery delivery, Date timestamp, long playHeadPosition, long mediaAssetDuration, JSONObject metaData) {
        this.mediaAssetId = mediaAssetId;
        this.action = action;
        this.delivery = delivery;
        this.timestamp = timestamp;
        this.playHeadPosition = playHeadPosition;
        this.mediaAssetDuration = mediaAssetDuration;
        // A null metaData is replaced by an empty JSONObject, so getMetaData never returns null
        // and toString prints {} instead of null.
        this.metaData = metaData == null ? new JSONObject() : metaData;
    }

    public Action getAction() {
        return this.action;
    }

    public Delivery getDelivery() {
        return this.delivery;
    }

    public long getMediaAssetDuration() {
        return this.mediaAssetDuration;
    }

    public String getMediaAssetId() {
        return this.mediaAssetId;
    }

    public JSONObject getMetaData() {
        return this.metaData;
    }

    public long getPlayHeadPosition() {
        return this.playHeadPosition;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public boolean isCasting() {
        return this.casting;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    @Override
    public String toString() {
        return "Consumption{mediaAssetId='" + this.mediaAssetId + '\'' + ", action=" + this.action + ", delivery=" + this.delivery + ", metaData=" + this.metaData + ", playHeadPosition=" + this.playHeadPosition + ", mediaAssetDuration=" + this.mediaAssetDuration + ", timestamp=" + this.timestamp + ", casting=" + this.casting + '}';
    }

    public enum Action {
        PLAY,
        STOP
    }

    public enum Delivery {
        STREAMED,
        DOWNLOADED
    }
}
