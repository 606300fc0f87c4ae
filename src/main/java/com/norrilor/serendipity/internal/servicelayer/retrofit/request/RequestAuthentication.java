package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the authentication call: the client's credentials and the framework's.
 */
public class RequestAuthentication implements Serializable {

    private static final long serialVersionUID = 5519408301733419862L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("client_secret")
    public final String clientSecret;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("password")
    public final String password;

    public RequestAuthentication(String clientId, String clientSecret, String frameworkId, String password) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.frameworkId = frameworkId;
        this.password = password;
    }
}
