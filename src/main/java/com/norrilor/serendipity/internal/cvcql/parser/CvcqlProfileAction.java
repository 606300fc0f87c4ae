package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An action pushed to the SDK: which profile it targets, its versions and expiry (ISO date), the condition to evaluate and the notification to show.
 */
public class CvcqlProfileAction implements Serializable {

    @SerializedName("profile_name")
    public String profileName;

    @SerializedName("cvcql_version")
    public String cvcqlVersion;

    @SerializedName("min_profile_version")
    public int minProfileVersion;

    @SerializedName("action_version")
    public int actionVersion;

    @SerializedName("action_id")
    public String actionId;

    @SerializedName("expires")
    public String expires;

    @SerializedName("condition")
    public CvcqlCondition condition;

    @SerializedName("notification")
    public CvcqlNotification cvcqlNotification;

    private static final long serialVersionUID = -5128830171342405377L;

    public String getProfileName() {
        return profileName;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public int getMinProfileVersion() {
        return minProfileVersion;
    }

    public int getActionVersion() {
        return actionVersion;
    }

    public String getActionId() {
        return actionId;
    }

    public String getExpires() {
        return expires;
    }

    public CvcqlCondition getCondition() {
        return condition;
    }

    public CvcqlNotification getCvcqlNotification() {
        return cvcqlNotification;
    }

    @Override
    public String toString() {
        return "CvcqlProfileAction{" + "profileName=" + profileName + ", cvcqlVersion=" + cvcqlVersion + ", minProfileVersion=" + minProfileVersion + ", actionVersion=" + actionVersion + ", actionId=" + actionId + ", expires=" + expires + ", condition=" + condition + ", cvcqlNotification=" + cvcqlNotification + '}';
    }
}
