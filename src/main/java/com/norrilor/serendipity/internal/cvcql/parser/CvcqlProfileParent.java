package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wrapper matching a JSON object whose single "profile" key holds the profile.
 */
public class CvcqlProfileParent implements Serializable {

    @SerializedName("profile")
    public CvcqlProfile profile;

    private static final long serialVersionUID = -1617352215946282590L;

    public CvcqlProfile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return "CvcqlProfileParent{" + "profile=" + profile + '}';
    }
}
