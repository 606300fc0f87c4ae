/*
 * Holds the client id, the secret and an API value supplied at initialisation. A signature can be
 * attached later through setSignature, and the field annotations fix the JSON keys Gson uses for
 * each value.
 */
package com.norrilor.serendipity.api.initialise;

import com.google.gson.annotations.SerializedName;

/**
 * Credentials handed in at initialisation; field values are written under the SerializedName keys shown.
 */
public class ClientConfiguration {

    @SerializedName("clientApi")
    public final String clientApi;
    @SerializedName("clientId")
    public final String clientId;
    @SerializedName("clientSecret")
    public final String clientSecret;
    /**
     * The only mutable field. It stays null until setSignature is called.
     */
    @SerializedName("signature")
    public String signature;

    /**
     * This older two-argument form sets clientApi to an empty string rather than null, so
     * getClientApi returns a non-null value here.
     */
    @Deprecated
    public ClientConfiguration(String appId, String clientSecret) {
        this.clientId = appId;
        this.clientSecret = clientSecret;
        this.clientApi = "";
    }

    public ClientConfiguration(String appId, String clientSecret, String clientApi) {
        this.clientId = appId;
        this.clientSecret = clientSecret;
        this.clientApi = clientApi;
    }

    public String getClientApi() {
        return this.clientApi;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
