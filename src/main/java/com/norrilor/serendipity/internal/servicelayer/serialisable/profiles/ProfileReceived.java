/*
 * Gson-mapped record that a profile arrived, holding a timestamp, the profile identifier and a
 * belongs_to value, all plain strings.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileReceived implements Serializable {

    private static final long serialVersionUID = 6085173680135500624L;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("profile_id")
    private String profile_id;

    /**
     * Although its getter is named isBelongsTo, this is a String rather than a flag, and it stays
     * null when the key is absent.
     */
    @SerializedName("belongs_to")
    private String belongs_to;

    public ProfileReceived() {
    }

    /**
     * Arguments follow field order: timestamp, profile_id, belongs_to.
     */
    public ProfileReceived(String timestamp, String profile_id, String belongs_to) {
        this.timestamp = timestamp;
        this.profile_id = profile_id;
        this.belongs_to = belongs_to;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String isBelongsTo() {
        return belongs_to;
    }

    public void setBelongsTo(String belongs_to) {
        this.belongs_to = belongs_to;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
