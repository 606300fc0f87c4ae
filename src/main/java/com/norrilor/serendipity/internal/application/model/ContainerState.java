/*
 * Serializable, Gson-mapped record of a typed boolean state with a free-form meta string, a
 * timestamp and an offset, identified by stateId. Every field has a setter, so an instance can be
 * built empty and filled in, or created in one step through the full constructor.
 */
package com.norrilor.serendipity.internal.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.analytics.util.DateUtils;

public class ContainerState implements Serializable {

    @SerializedName("type")
    public String type;
    /**
     * Boolean value of the state named by type. Its getter is isState rather than getState.
     */
    @SerializedName("state")
    public boolean state;
    @SerializedName("meta")
    public String meta;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("offset")
    public long offset;
    /**
     * Private, unlike the other mapped fields. It is reached through getStateId and setStateId.
     */
    @SerializedName("state_id")
    private String stateId;
    private static final long serialVersionUID = 8331651098187227423L;

    public ContainerState() {
    }

    public ContainerState(String stateId, String type, boolean state, String meta, long timestamp, long offset) {
        this.stateId = stateId;
        this.type = type;
        this.state = state;
        this.meta = meta;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public String getMeta() {
        return this.meta;
    }

    public long getOffset() {
        return this.offset;
    }

    public String getStateId() {
        return this.stateId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getType() {
        return this.type;
    }

    public boolean isState() {
        return this.state;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String toString() {
        // The timestamp is shown formatted with the offset through
        // DateUtils.formatTimestampWithOffset, and the offset is printed raw as well.
        return "ContainerState{stateId='" + this.stateId + '\'' + ", type='" + this.type + '\'' + ", state=" + this.state + ", meta='" + this.meta + '\'' + ", timestamp=" + DateUtils.formatTimestampWithOffset(this.timestamp, this.offset) + ", offset=" + this.offset + '}';
    }
}
