/*
 * Receives the registration reply, a framework ID and a password, each under its own JSON key.
 * Once Gson has filled them, they are read only through getters.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseRegistration implements Serializable {

    private static final long serialVersionUID = 5805209148743322448L;

    @SerializedName("framework_id")
    private String frameworkID;
    /**
     * The JSON key is password; Gson writes it straight into this field, and it stays null if the
     * reply omits it.
     */
    @SerializedName("password")
    private String frameworkPassword;

    public String getFrameworkID() {
        return frameworkID;
    }

    public String getFrameworkPassword() {
        return frameworkPassword;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Framework ID: ");
        stringBuilder.append(frameworkID);
        stringBuilder.append(", password: ");
        stringBuilder.append(frameworkPassword);

        return stringBuilder.toString();
    }
}
