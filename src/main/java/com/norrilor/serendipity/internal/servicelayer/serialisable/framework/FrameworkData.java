/*
 * Carries the credentials and client configuration the service layer needs, serialised by Gson
 * under camelCase keys and Java-Serializable as a whole. The fields are private and reached
 * through accessors. getApi, getClientId and getSecret read straight through to the held
 * ClientConfiguration on each call instead of keeping their own copies. Those three need a
 * configuration set first, through the one- or four-argument constructor or
 * setClientConfiguration; otherwise they throw NullPointerException.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.framework;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameworkData implements Serializable {

    private static final long serialVersionUID = -4916230792048957626L;

    @SerializedName("frameworkId")
    private String frameworkId;

    @SerializedName("password")
    private String password;

    @SerializedName("authenticationToken")
    private String authenticationToken;

    /**
     * Filled only by Gson or setExpiresIn; no constructor takes it, so it starts at 0.
     */
    @SerializedName("expiresIn")
    private long expiresIn;

    @SerializedName("clientConfiguration")
    private ClientConfiguration clientConfiguration;

    public FrameworkData() {
    }

    public FrameworkData(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    /**
     * Leaves expiresIn at 0; the configuration comes first in the parameter list although it is
     * assigned last.
     */
    public FrameworkData(
            ClientConfiguration clientConfiguration,
            String frameworkId,
            String password,
            String authenticationToken) {
        this.frameworkId = frameworkId;
        this.password = password;
        this.authenticationToken = authenticationToken;
        this.clientConfiguration = clientConfiguration;
    }

    /**
     * Because this delegates on every call, replacing the configuration with
     * setClientConfiguration changes what it returns.
     */
    public String getApi() {
        return clientConfiguration.getClientApi();
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public String getClientId() {
        return clientConfiguration.getClientId();
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getFrameworkId() {
        return frameworkId;
    }

    public String getPassword() {
        return password;
    }

    public String getSecret() {
        return clientConfiguration.getClientSecret();
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setFrameworkId(String frameworkId) {
        this.frameworkId = frameworkId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
