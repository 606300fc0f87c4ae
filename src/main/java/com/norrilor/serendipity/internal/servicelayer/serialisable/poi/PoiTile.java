/*
 * Gson-mapped tile holding an id and the PoiPoint entries that belong to it.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PoiTile implements Serializable {

    private static final long serialVersionUID = 444149237012364841L;

    @SerializedName("id")
    public String id;

    @SerializedName("points")
    public List<PoiPoint> points;

    public String getId() {
        return id;
    }

    public List<PoiPoint> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        // points prints through the list's toString, which calls PoiPoint.toString on each entry,
        // and the whole list is wrapped in quotes while id is not.
        return "PoiTile{" +
                "id=" + id +
                ", points='" + points + '\'' +
                '}';
    }
}
