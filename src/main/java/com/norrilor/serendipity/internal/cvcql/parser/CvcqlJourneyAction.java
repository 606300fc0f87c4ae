/*
 * Gson-mapped journey action holding a direction and a set id, both kept as strings with getters
 * and setters.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlJourneyAction implements Serializable {

    /**
     * Stored as free text from the JSON; this class enforces no set of allowed values.
     */
    @SerializedName("direction")
    public String direction;

    /**
     * Null when the "set_id" key is absent.
     */
    @SerializedName("set_id")
    public String setId;

    private static final long serialVersionUID = -478244794621595253L;

    @Override
    public String toString() {
        return "CvcqlJourneyAction{" + "direction=" + direction + ", setId="
                + setId + '}';
    }

    public String getDirection() {
        return direction;
    }

    public String getSetId() {
        return setId;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }
}
