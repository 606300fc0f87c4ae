/*
 * Gson-mapped holder for one integer read from the "code" key, serialisable with Java
 * serialization.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlAcornCode implements Serializable {

    /**
     * Stays 0 when the key is absent from the JSON.
     */
    @SerializedName("code")
    public int code;

    private static final long serialVersionUID = -8579083813859473667L;

    @Override
    public String toString() {
        return "CvcqlAcornCode{" + "code=" + code + '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
