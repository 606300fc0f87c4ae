/*
 * Serializable value describing one notification: its Type, date, title, body text, target uri,
 * optional image uri and a list of buttons. It is built either empty through the no-argument
 * constructor or all at once through the full constructor. After that, only uri and imageUri can
 * be changed.
 */
package com.norrilor.serendipity.api.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SerendipityNotification implements Serializable {

    /**
     * The no-argument constructor leaves buttons as an empty list and uri and imageUri as empty
     * strings. The full constructor overwrites all three with whatever is passed, null included.
     */
    private List<SerendipityNotificationButton> buttons = new ArrayList();
    private Date date;
    private String imageUri = "";
    private String text;
    private String title;
    private Type type;
    private String uri = "";
    /**
     * A fixed serialVersionUID keeps earlier serialized notifications readable for as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -2124958647240768609L;

    public SerendipityNotification() {
    }

    public SerendipityNotification(Type type, Date date, String title, String text, String uri, List<SerendipityNotificationButton> buttons, String imageUri) {
        this.type = type;
        this.date = date;
        this.title = title;
        this.text = text;
        this.uri = uri;
        this.buttons = buttons;
        this.imageUri = imageUri;
    }

    public List<SerendipityNotificationButton> getButtons() {
        return this.buttons;
    }

    public Date getDate() {
        return this.date;
    }

    public String getImageUri() {
        return this.imageUri;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public Type getType() {
        return this.type;
    }

    public String getUri() {
        return this.uri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String toString() {
        return "SerendipityNotification{type=" + this.type + ", date=" + this.date + ", title='" + this.title + '\'' + ", text='" + this.text + '\'' + ", uri='" + this.uri + '\'' + ", imageUri='" + this.imageUri + '\'' + ", buttons=" + this.buttons + '}';
    }

    public enum Type {
        TEXT,
        TEXT_BUTTON,
        IMAGE,
        IMAGE_BUTTON
    }
}
