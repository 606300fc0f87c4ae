package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Condition on membership of a named profile (target) of the user.
 */
public class CvcqlBelongsTo implements Serializable {

    @SerializedName("target")
    public String target;

    @SerializedName("name")
    public String name;

    private static final long serialVersionUID = -2519035478122305961L;

    public String getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CvcqlBelongsTo{" + "target=" + target + ", name=" + name + '}';
    }
}
