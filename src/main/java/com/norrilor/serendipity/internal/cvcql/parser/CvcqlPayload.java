package com.norrilor.serendipity.internal.cvcql.parser;

import com.norrilor.serendipity.api.notification.SerendipityNotification;
import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Content of an action's notification.
 */
public class CvcqlPayload implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("uri")
    public String uri;

    @SerializedName("image_uri")
    public String imageUri;

    @SerializedName("notification_type")
    public SerendipityNotification.Type notificationType;

    @SerializedName("buttons")
    public List<SerendipityNotificationButton> serendipityNotificationButtons;

    private static final long serialVersionUID = -7730955516440306218L;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUri() {
        return uri;
    }

    public String getImageUri() {
        return imageUri;
    }

    public SerendipityNotification.Type getNotificationType() {
        return notificationType;
    }

    public List<SerendipityNotificationButton> getSerendipityNotificationButtons() {
        return serendipityNotificationButtons;
    }

    @Override
    public String toString() {
        return "CvcqlPayload{" + "title=" + title + ", message=" + message + ", uri=" + uri + ", imageUri=" + imageUri + ", notificationType=" + notificationType + ", serendipityNotificationButtons=" + serendipityNotificationButtons + '}';
    }
}
