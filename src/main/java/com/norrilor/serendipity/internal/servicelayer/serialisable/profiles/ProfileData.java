/*
 * Groups three lists sent together: profiles received under the received key, profile errors under
 * error, and per-action notification outcomes under actions_received. The lists are stored and
 * returned by reference, and any key missing from the JSON leaves its list null, so readers must
 * check each one.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileData implements Serializable {

    private static final long serialVersionUID = -1960339992335267251L;

    @SerializedName("received")
    public List<ProfileReceived> profileReceivedList;

    @SerializedName("error")
    public List<ProfileError> profileErrorList;

    @SerializedName("actions_received")
    public List<ProfileActionsReceived> profileActionsList;

    public ProfileData() {
    }

    /**
     * Argument order follows the JSON grouping received, error, actions_received; no list is
     * copied or checked.
     */
    public ProfileData(
            List<ProfileReceived> profileReceivedList,
            List<ProfileError> profileErrorList,
            List<ProfileActionsReceived> profileActionsList) {
        this.profileReceivedList = profileReceivedList;
        this.profileErrorList = profileErrorList;
        this.profileActionsList = profileActionsList;
    }

    public List<ProfileActionsReceived> getProfileActionsList() {
        return profileActionsList;
    }

    public List<ProfileError> getProfileErrorList() {
        return profileErrorList;
    }

    public List<ProfileReceived> getProfileReceivedList() {
        return profileReceivedList;
    }

    public void setProfileActionsList(List<ProfileActionsReceived> profileActionsList) {
        this.profileActionsList = profileActionsList;
    }

    public void setProfileErrorList(List<ProfileError> profileErrorList) {
        this.profileErrorList = profileErrorList;
    }

    public void setProfileReceivedList(List<ProfileReceived> profileReceivedList) {
        this.profileReceivedList = profileReceivedList;
    }
}
