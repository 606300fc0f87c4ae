/*
 * Gson-mapped error report that ties an integer error code to the action it concerns and a raw
 * timestamp string.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileError implements Serializable {

    private static final long serialVersionUID = -5714241909890963032L;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("action_id")
    private String actionId;

    /**
     * This is a primitive, so a report without error_code reads as 0; the meanings of the codes
     * are not defined here.
     */
    @SerializedName("error_code")
    private int errorCode;


    public ProfileError() {
    }

    /**
     * Parameters run actionId, errorCode, timestamp, unlike the field order timestamp, actionId,
     * errorCode, so positional callers must follow this list.
     */
    public ProfileError(String actionId, int errorCode, String timestamp) {
        this.timestamp = timestamp;
        this.actionId = actionId;
        this.errorCode = errorCode;
    }

    public String getActionId() {
        return actionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // errorCode prints unquoted as a number, while the two strings are quoted.
        return "ProfileError{" +
                "timestamp='" + timestamp + '\'' +
                ", actionId='" + actionId + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
