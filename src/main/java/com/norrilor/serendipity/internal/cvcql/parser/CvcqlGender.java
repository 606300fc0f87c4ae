/*
 * Gson-mapped holder for a gender condition, keeping the value under the "equals" key as a plain
 * string.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlGender implements Serializable {

    /**
     * A field, not an override of Object.equals, so comparing instances is unaffected.
     */
    @SerializedName("equals")
    public String equals;

    private static final long serialVersionUID = 5693566681167480689L;

    @Override
    public String toString() {
        return "CvcqlGender{" + "equals='" + equals + '\'' + '}';
    }

    public String getEquals() {
        return equals;
    }
}
