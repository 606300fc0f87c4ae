package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the registration call, made once per install: the client's credentials and the app.
 */
public class RequestRegistration implements Serializable {

    private static final long serialVersionUID = -1090446812719883391L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("client_secret")
    public final String clientSecret;
    @SerializedName("app_name")
    public final String appName;
    @SerializedName("package_name")
    public final String packageName;
    @SerializedName("framework_version")
    public final String frameworkVersion;

    public RequestRegistration(String clientId, String clientSecret, String appName, String packageName, String frameworkVersion) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.appName = appName;
        this.packageName = packageName;
        this.frameworkVersion = frameworkVersion;
    }
}
