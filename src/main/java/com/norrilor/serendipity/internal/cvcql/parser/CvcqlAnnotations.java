package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Dependencies a profile declares: other profiles and the point-of-interest sets it needs.
 */
public class CvcqlAnnotations implements Serializable {

    @SerializedName("profile_dependencies")
    public List<String> profileDependencies;

    @SerializedName("profile_poi_dependencies")
    public List<String> profilePoiDependencies;

    private static final long serialVersionUID = -4208120571170829611L;

    public List<String> getProfileDependencies() {
        return profileDependencies;
    }

    public List<String> getProfilePoiDependencies() {
        return profilePoiDependencies;
    }

    @Override
    public String toString() {
        return "CvcqlAnnotations{" + "profileDependencies=" + profileDependencies + ", profilePoiDependencies=" + profilePoiDependencies + '}';
    }
}
