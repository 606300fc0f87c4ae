/*
 * Packages one CVCQL profile or assignment for storage. Either constructor serialises its source
 * object to JSON with Gson and copies selected metadata into flat fields. Those fields carry Gson
 * key names and Java serialization support. getCvcqlProfile turns the stored JSON back into a
 * CvcqlProfile on demand. The copies are not tied to the JSON afterwards, so setters on one side
 * do not update the other.
 */
package com.norrilor.serendipity.internal.cvcql.profile;

import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlMetadata;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.analytics.util.DateUtils;

/**
 * Represents an object map of data required for a profile container
 * Container is used to encapsulate CvcqlProfiles and CvcqlAssignments
 * with meta data.
 */
public class ContainerProfile implements Serializable {

    private static final long serialVersionUID = 7995229215970446849L;
    /**
     * Profile version given to containers built from a CvcqlAssignment.
     */
    public static final int ASSIGNMENT_VERSION = -1;

    /**
     * Holds the Gson JSON of whichever object built the container, either a CvcqlProfile or a
     * CvcqlAssignment. Replacing it through the setter leaves the copied name, version and other
     * fields unchanged.
     */
    @SerializedName("serialised_profile")
    private String serialisedProfile;
    @SerializedName("profile_name")
    private String profileName;
    @SerializedName("cvcql_version")
    private String cvcqlVersion;
    @SerializedName("profile_version")
    private int profileVersion;
    @SerializedName("profile_id")
    private String profileId;
    /**
     * Kept in milliseconds. The profile constructor converts it from days, while the assignment
     * constructor sets Long.MAX_VALUE.
     */
    @SerializedName("update_every")
    private long updateEvery;
    @SerializedName("profile_dependencies")
    private List<String> profileDependencies;
    @SerializedName("poi_dependencies")
    private List<String> poiDependencies;
    /**
     * The value DateUtils.parseIsoDate returns for the profile's expires string, or Long.MAX_VALUE
     * for an assignment.
     */
    @SerializedName("expiry")
    private long expiry;
    @SerializedName("belongs")
    private ProfileTrilean belongs;
    /**
     * Zero for a container built from a profile. For one built from an assignment, it is the
     * construction time in milliseconds.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("offset")
    private long offset;

    /**
     * Leaves every field at its default, including a null profileName, so hashCode and equals
     * throw until a name is set.
     */
    public ContainerProfile() {
    }

    /**
     * The profile, its metadata and the metadata's annotations must all be non-null, because each
     * is dereferenced here.
     */
    public ContainerProfile(final CvcqlProfile cvcqlProfile, final ProfileTrilean belongs) {
        final Gson jsonHelper = new Gson();
        this.serialisedProfile = jsonHelper.toJson(cvcqlProfile, CvcqlProfile.class);

        final CvcqlMetadata cvcqlMetadata = cvcqlProfile.getMetadata();
        this.profileName = cvcqlMetadata.getName();
        this.cvcqlVersion = cvcqlMetadata.getCvcqlVersion();
        this.profileVersion = cvcqlMetadata.getProfileVersion();
        this.profileId = cvcqlMetadata.getProfileId();

        // Metadata gives the interval in days, so for example 7 becomes 604,800,000 milliseconds.
        this.updateEvery = TimeUnit.DAYS.toMillis(cvcqlMetadata.getUpdateEvery());
        this.expiry = DateUtils.parseIsoDate(cvcqlMetadata.getExpires());
        this.belongs = belongs;
        // Set to zero here, unlike the assignment constructor, which records the current time.
        this.timestamp = 0;
        this.offset = DateUtils.getTimeZoneOffset();
        this.profileDependencies = cvcqlProfile.getMetadata().getAnnotations().getProfileDependencies();
        this.poiDependencies = cvcqlProfile.getMetadata().getAnnotations().getProfilePoiDependencies();
    }

    /**
     * An assignment has no CVCQL version, expiry or dependencies. It gets an empty version string,
     * ASSIGNMENT_VERSION, empty dependency lists and the extreme values below.
     */
    public ContainerProfile(final CvcqlAssignment cvcqlAssignment, final ProfileTrilean belongs) {
        final Gson jsonHelper = new Gson();
        this.serialisedProfile = jsonHelper.toJson(cvcqlAssignment, CvcqlAssignment.class);

        this.profileName = cvcqlAssignment.getName();
        this.cvcqlVersion = "";
        this.profileVersion = ASSIGNMENT_VERSION;
        this.profileId = cvcqlAssignment.getProfileId();

        // Long.MAX_VALUE is the largest long, so no real millisecond value can exceed these two
        // fields.
        this.updateEvery = Long.MAX_VALUE;
        this.expiry = Long.MAX_VALUE;
        this.belongs = belongs;
        this.timestamp = System.currentTimeMillis();
        this.offset = DateUtils.getTimeZoneOffset();
        this.profileDependencies = new ArrayList<>();
        this.poiDependencies = new ArrayList<>();
    }

    /**
     * Parses serialisedProfile with Gson on every call, so each call returns a separate object and
     * edits to it are not stored back. The string is always read as a CvcqlProfile, whichever
     * constructor wrote it.
     */
    public CvcqlProfile getCvcqlProfile() {
        final Gson jsonHelper = new Gson();
        return jsonHelper.fromJson(this.serialisedProfile, CvcqlProfile.class);
    }

    public String getSerialisedProfile() {
        return serialisedProfile;
    }

    public void setSerialisedProfile(final String serialisedProfile) {
        this.serialisedProfile = serialisedProfile;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(final String profileName) {
        this.profileName = profileName;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public void setCvcqlVersion(final String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(final int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(final String profileId) {
        this.profileId = profileId;
    }

    public long getUpdateEvery() {
        return updateEvery;
    }

    public void setUpdateEvery(final long updateEvery) {
        this.updateEvery = updateEvery;
    }

    public List<String> getProfileDependencies() {
        return profileDependencies;
    }

    public void setProfileDependencies(final List<String> profileDependencies) {
        this.profileDependencies = profileDependencies;
    }

    public List<String> getPoiDependencies() {
        return poiDependencies;
    }

    public void setPoiDependencies(final List<String> poiDependencies) {
        this.poiDependencies = poiDependencies;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(final long expiry) {
        this.expiry = expiry;
    }

    public ProfileTrilean isBelongs() {
        return belongs;
    }

    public void setBelongs(final ProfileTrilean belongs) {
        this.belongs = belongs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two containers are equal when their profile-name hash codes match, which keeps equals
        // consistent with hashCode. Every other field is ignored.
        return obj instanceof ContainerProfile && (hashCode() == obj.hashCode());
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when profileName is null.
        return getProfileName().hashCode();
    }

    @Override
    public String toString() {
        return "ContainerProfile{" +
                "profileName='" + profileName + '\'' +
                ", cvcqlVersion='" + cvcqlVersion + '\'' +
                ", profileVersion=" + profileVersion +
                ", profileId='" + profileId + '\'' +
                ", updateEvery=" + updateEvery +
                ", profileDependencies=" + TextUtils.join(",", profileDependencies) +
                ", poiDependencies=" + TextUtils.join(",", poiDependencies) +
                ", expiry=" + expiry +
                ", belongs=" + belongs +
                ", timestamp=" + timestamp +
                ", offset=" + offset +
                '}';
    }
}
