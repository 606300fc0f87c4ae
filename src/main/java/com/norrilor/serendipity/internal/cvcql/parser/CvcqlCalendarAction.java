/*
 * Gson-mapped holder for a calendar action whose only field is the "absolute" value.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlCalendarAction implements Serializable {

    /**
     * Kept as the exact string from the JSON; nothing in this class parses it.
     */
    @SerializedName("absolute")
    public String absolute;

    private static final long serialVersionUID = 4445886692505926142L;

    @Override
    public String toString() {
        return "CvcqlDayAction{" +
                "absolute='" + absolute + '\'' +
                '}';
    }

    public String getAbsolute() {
        return absolute;
    }

    public void setAbsolute(String absolute) {
        this.absolute = absolute;
    }
}
