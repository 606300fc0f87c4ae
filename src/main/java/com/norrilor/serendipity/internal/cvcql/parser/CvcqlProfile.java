package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A profile definition: its metadata and the condition that decides whether the user belongs to it.
 */
public class CvcqlProfile implements Serializable {

    @SerializedName("metadata")
    public CvcqlMetadata metadata;

    @SerializedName("condition")
    public CvcqlCondition condition;

    private static final long serialVersionUID = 8471225703993350581L;

    public CvcqlMetadata getMetadata() {
        return metadata;
    }

    public CvcqlCondition getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return "CvcqlProfile{" + "metadata=" + metadata + ", condition=" + condition + '}';
    }
}
