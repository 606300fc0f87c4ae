package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Metadata of a profile definition: name, versions, refresh interval (days) and expiry (ISO date).
 */
public class CvcqlMetadata implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("cvcql_version")
    public String cvcqlVersion;

    @SerializedName("profile_version")
    public int profileVersion;

    @SerializedName("profile_id")
    public String profileId;

    @SerializedName("update_every")
    public long updateEvery;

    @SerializedName("expires")
    public String expires;

    @SerializedName("annotations")
    public CvcqlAnnotations annotations;

    private static final long serialVersionUID = 6310842264120907443L;

    public String getName() {
        return name;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public String getProfileId() {
        return profileId;
    }

    public long getUpdateEvery() {
        return updateEvery;
    }

    public String getExpires() {
        return expires;
    }

    public CvcqlAnnotations getAnnotations() {
        return annotations;
    }

    @Override
    public String toString() {
        return "CvcqlMetadata{" + "name=" + name + ", cvcqlVersion=" + cvcqlVersion + ", profileVersion=" + profileVersion + ", profileId=" + profileId + ", updateEvery=" + updateEvery + ", expires=" + expires + ", annotations=" + annotations + '}';
    }
}
