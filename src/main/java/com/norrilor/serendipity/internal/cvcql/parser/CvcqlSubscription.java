package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Condition on the user's subscription level.
 */
public class CvcqlSubscription implements Serializable {

    @SerializedName("level")
    public String level;

    private static final long serialVersionUID = 7094380851218776112L;

    public String getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "CvcqlSubscription{" + "level=" + level + '}';
    }
}
