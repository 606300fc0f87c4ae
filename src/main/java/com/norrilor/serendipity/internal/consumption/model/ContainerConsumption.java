/*
 * Stored form of a Consumption event. It adds a consumption id, a second asset id held as
 * safeMediaAssetId, and the timestamp as a long with an offset. Instances sort by timestamp
 * through compareTo. Java serialization writes the default fields first and then the metadata as a
 * JSON string, because the JSONObject field is transient. readObject parses that string back, so
 * writeObject and readObject must keep the same order.
 */
package com.norrilor.serendipity.internal.consumption.model;

import com.norrilor.serendipity.api.consumption.Consumption;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.analytics.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerConsumption implements Serializable, Comparable<ContainerConsumption> {

    private final Consumption.Action action;
    /**
     * The constructor does not set this, so it is false until setCasting is called. It is still
     * included in default serialization.
     */
    private boolean casting;
    private final String consumptionId;
    private final Consumption.Delivery delivery;
    private final long mediaAssetDuration;
    private final String mediaAssetId;
    /**
     * Transient because writeObject and readObject carry it as a string. It is non-null after
     * construction and after a successful deserialization.
     */
    private transient JSONObject metaData;
    private final long offset;
    private final long playHeadPosition;
    private final String safeMediaAssetId;
    private final long timestamp;
    private static final long serialVersionUID = 5321356125886248169L;

    public ContainerConsumption(String consumptionId, String mediaAssetId, String safeMediaAssetId, Consumption.Action action, Consumption.Delivery delivery, long timestamp, long offset, long playHeadPosition, long mediaAssetDuration, JSONObject metaData) {
        this.consumptionId = consumptionId;
        this.mediaAssetId = mediaAssetId;
        this.safeMediaAssetId = safeMediaAssetId;
        this.action = action;
        this.delivery = delivery;
        this.timestamp = timestamp;
        this.offset = offset;
        this.playHeadPosition = playHeadPosition;
        this.mediaAssetDuration = mediaAssetDuration;
        // A null value becomes an empty JSONObject, so writeObject can call toString on it without
        // a null check.
        this.metaData = metaData == null ? new JSONObject() : metaData;
    }

    @Override
    public int compareTo(ContainerConsumption consumption) {
        // Orders by timestamp only, ascending: a timestamp of 1000 sorts before 2000. The offset
        // and the ids are ignored, so two different consumptions with equal timestamps compare as
        // 0.
        return Long.compare(this.timestamp, consumption.timestamp);
    }

    public Consumption.Action getAction() {
        return this.action;
    }

    public String getConsumptionId() {
        return this.consumptionId;
    }

    public Consumption.Delivery getDelivery() {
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

    public long getOffset() {
        return this.offset;
    }

    public long getPlayHeadPosition() {
        return this.playHeadPosition;
    }

    public String getSafeMediaAssetId() {
        return this.safeMediaAssetId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isCasting() {
        return this.casting;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields. readObject reads it back from the same position in the
        // stream.
        out.writeObject(this.metaData.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            this.metaData = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            // A parse failure is rethrown as InvalidObjectException, the IOException subtype that
            // Java serialization uses for invalid stream content.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    public String toString() {
        // Unlike the application models, the timestamp here is printed through
        // DateUtils.formatIsoDate without applying the offset.
        return "ContainerConsumption{consumptionId='" + this.consumptionId + '\'' + ", mediaAssetId='" + this.mediaAssetId + '\'' + ", safeMediaAssetId='" + this.safeMediaAssetId + '\'' + ", action=" + this.action + ", delivery=" + this.delivery + ", metaData=" + this.metaData + ", playHeadPosition=" + this.playHeadPosition + ", mediaAssetDuration=" + this.mediaAssetDuration + ", timestamp=" + DateUtils.formatIsoDate(this.timestamp) + ", offset=" + this.offset + ", casting=" + this.casting + '}';
    }
}
