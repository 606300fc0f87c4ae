/*
 * Gson-mapped location filter holding two string lists read from "cluster_types" and "pois";
 * CvcqlHasVisited wraps one instance.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CvcqlLocation implements Serializable {

	/**
	 * Kept as the list Gson builds, with setters that replace the whole list.
	 */
	@SerializedName("cluster_types")
	public List<String> clusterTypes;

	@SerializedName("pois")
	public List<String> pois;

	private static final long serialVersionUID = -6660244413498870716L;

	public List<String> getClusterTypes() {
        return clusterTypes;
    }

    public List<String> getPois() {
        return pois;
    }

    public void setClusterTypes(List<String> clusterTypes) {
        this.clusterTypes = clusterTypes;
    }

    public void setPois(List<String> pois) {
        this.pois = pois;
    }

    /**
     * Each list is flattened with commas through TextUtils.join, so a list of "a" and "b" prints
     * as a,b inside the quotes.
     */
    @Override
    public String toString() {
        return "CvcqlLocation{" + "clusterTypes='"
                + TextUtils.join(",", clusterTypes) + '\'' + ", pois="
                + TextUtils.join(",", pois) + '}';
    }
}
