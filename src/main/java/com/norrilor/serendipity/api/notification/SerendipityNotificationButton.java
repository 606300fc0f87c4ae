/*
 * Serializable label and target uri for one notification button, mapped to the Gson keys
 * button_text and uri.
 */
package com.norrilor.serendipity.api.notification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerendipityNotificationButton implements Serializable {

    @SerializedName("button_text")
    private String buttonText;
    /**
     * This defaults to an empty string only when the no-argument constructor is used. The
     * two-argument constructor stores the given value, null included.
     */
    @SerializedName("uri")
    private String uri = "";
    private static final long serialVersionUID = 8222352156857594914L;

    public SerendipityNotificationButton() {
    }

    public SerendipityNotificationButton(String buttonText, String uri) {
        this.buttonText = buttonText;
        this.uri = uri;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public String getUri() {
        return this.uri;
    }

    public String toString() {
        return "SerendipityNotificationButton{buttonText='" + this.buttonText + '\'' + ", uri='" + this.uri + '\'' + '}';
    }
}
