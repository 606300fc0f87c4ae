/*
 * Gson-mapped lives-in condition whose only field is the value under the "name" key.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlLivesIn implements Serializable {

    /**
     * Null when the key is absent from the JSON.
     */
    @SerializedName("name")
    public String name;

    private static final long serialVersionUID = 7331213937855497268L;

    @Override
    public String toString() {
        return "CvcqlLivesIn{" + "name='" + name + '\'' + '}';
    }

    public String getName() {
        return name;
    }
}
