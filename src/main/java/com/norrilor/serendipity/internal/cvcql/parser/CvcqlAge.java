/*
 * Gson-mapped holder for an age condition, keeping its "range" value as an unparsed string.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlAge implements Serializable {

    @SerializedName("range")
    public String range;

    private static final long serialVersionUID = -1284482887324424540L;

    @Override
    public String toString() {
        return "CvcqlAge{" + "range='" + range + '\'' + '}';
    }

    public String getRange() {
        return range;
    }
}
