/*
 * Serializable, Gson-mapped record of one screen session: the activity and fragment names, an
 * activity hash, a timestamp with its offset, and a started flag. Every field has a setter, so an
 * instance built with the no-argument constructor and then filled in matches one built with the
 * full constructor.
 */
package com.norrilor.serendipity.internal.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.analytics.util.DateUtils;

public class ContainerSession implements Serializable {

    @SerializedName("activity_name")
    public String activityName;
    @SerializedName("fragment_name")
    public String fragmentName;
    @SerializedName("activity_hash")
    public int activityHash;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("started")
    public boolean started;
    @SerializedName("offset")
    public long offset;
    /**
     * Unlike the other mapped fields, sessionId is private and is reached only through
     * getSessionId and setSessionId.
     */
    @SerializedName("session_id")
    private String sessionId;
    /**
     * A fixed serialVersionUID keeps stored sessions readable across builds for as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4524305719802075304L;

    public ContainerSession() {
    }

    /**
     * The parameter order differs from the field order: offset comes before started here, so check
     * the argument positions when calling.
     */
    public ContainerSession(String sessionId, String activityName, String fragmentName, int activityHash, long timestamp, long offset, boolean started) {
        this.sessionId = sessionId;
        this.activityName = activityName;
        this.fragmentName = fragmentName;
        this.activityHash = activityHash;
        this.timestamp = timestamp;
        this.started = started;
        this.offset = offset;
    }

    public int getActivityHash() {
        return this.activityHash;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public String getFragmentName() {
        return this.fragmentName;
    }

    public long getOffset() {
        return this.offset;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isStarted() {
        return this.started;
    }

    public void setActivityHash(int activityHash) {
        this.activityHash = activityHash;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        // The timestamp is printed through DateUtils.formatTimestampWithOffset using the stored
        // offset, and the offset is also printed raw. activityHash appears in quotes even though
        // it is an int.
        return "ContainerSession{sessionId='" + this.sessionId + '\'' + ", activityName='" + this.activityName + '\'' + ", fragmentName='" + this.fragmentName + '\'' + ", activityHash='" + this.activityHash + '\'' + ", timestamp=" + DateUtils.formatTimestampWithOffset(this.timestamp, this.offset) + ", offset=" + this.offset + ", started=" + this.started + '}';
    }
}
