package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Condition satisfied by passing near the given points of interest at least a number of times within a period (days).
 */
public class CvcqlPassBy implements Serializable {

    @SerializedName("pois")
    public List<String> pois;

    @SerializedName("period")
    public int period;

    @SerializedName("points")
    public int points;

    @SerializedName("radius")
    public int radius;

    private static final long serialVersionUID = 4425983615905712937L;

    public List<String> getPois() {
        return pois;
    }

    public int getPeriod() {
        return period;
    }

    public int getPoints() {
        return points;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "CvcqlPassBy{" + "pois=" + pois + ", period=" + period + ", points=" + points + ", radius=" + radius + '}';
    }
}
