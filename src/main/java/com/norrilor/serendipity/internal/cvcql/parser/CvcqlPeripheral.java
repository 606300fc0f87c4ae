package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Condition on the name of a peripheral device the user connected to, as a regular expression.
 */
public class CvcqlPeripheral implements Serializable {

    @SerializedName("regex")
    public String regex;

    private static final long serialVersionUID = 1683962405121707745L;

    public String getRegex() {
        return regex;
    }

    @Override
    public String toString() {
        return "CvcqlPeripheral{" + "regex=" + regex + '}';
    }
}
