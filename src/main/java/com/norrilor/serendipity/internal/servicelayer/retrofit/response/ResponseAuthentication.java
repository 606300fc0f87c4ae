/*
 * Holds the body Gson parses from the auth-token reply: the token string and its expiry value,
 * read through two getters. The fixed serialVersionUID lets a stored copy still deserialise after
 * unrelated edits to the class.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseAuthentication implements Serializable {

    private static final long serialVersionUID = -1630911870269148586L;

    @SerializedName("authentication_token")
    private String authenticationToken;
    /**
     * A missing time_to_expiry key leaves this at 0.
     */
    @SerializedName("time_to_expiry")
    private long expiresIn;

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("auth token is: ");
        stringBuilder.append(authenticationToken);
        stringBuilder.append(" : expires : ");
        stringBuilder.append(expiresIn);

        return stringBuilder.toString();
    }
}
