/*
 * Gson-mapped assignment record holding the "belongs_to" value, a name and a profile id, all kept
 * as plain strings with getters and setters.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlAssignment implements Serializable {

    /**
     * Each of the three fields is null when its key is missing from the JSON.
     */
    @SerializedName("belongs_to")
    public String belongsTo;

    @SerializedName("name")
    public String name;

    @SerializedName("profile_id")
    public String profileId;

    private static final long serialVersionUID = 8909316067910644846L;

    @Override
    public String toString() {
        // Prints name first; the order of fields in the text has no effect on parsing.
        return "CvcqlAssignment{" + "name='" + name + '\'' + ", belongsTo='"
                + belongsTo + '\'' + ", profileId='" + profileId + '\'' + '}';
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public String getName() {
        return name;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
