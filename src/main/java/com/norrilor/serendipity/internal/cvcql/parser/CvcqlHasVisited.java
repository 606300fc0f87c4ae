/*
 * Gson-mapped has-visited condition wrapping one CvcqlLocation under the "locations" key; toString
 * delegates to that location's toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlHasVisited implements Serializable {

    /**
     * A single object despite the plural key; it carries the clusterTypes and pois lists.
     */
    @SerializedName("locations")
    public CvcqlLocation locations;

    private static final long serialVersionUID = -6818941156602707533L;

    public CvcqlLocation getLocations() {
        return locations;
    }

    public void setLocations(CvcqlLocation locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "CvcqlHasVisited{" + "locations=" + locations + '}';
    }
}
