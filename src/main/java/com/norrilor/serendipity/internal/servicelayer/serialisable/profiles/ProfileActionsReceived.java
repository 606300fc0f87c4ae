/*
 * Records what happened to one action identified by actionId: five independent notification flags
 * and two timestamps kept as raw strings. Gson maps each private field to its snake_case key, and
 * setters let callers update a record in place as the notification moves on. The flags are
 * separate booleans, so nothing stops several of them being true at once or enforces an order
 * among them, such as queued before displayed.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileActionsReceived implements Serializable {

    private static final long serialVersionUID = -3773499248080462483L;

    @SerializedName("action_id")
    private String actionId;

    /**
     * Primitive booleans default to false both for the no-argument constructor and for JSON that
     * omits the key, so a false value cannot tell a missing key apart from an explicit false.
     */
    @SerializedName("notification_queued")
    private boolean notificationQueued;

    @SerializedName("notification_displayed")
    private boolean notificationDisplayed;

    @SerializedName("notification_clicked")
    private boolean notificationClicked;

    @SerializedName("notification_dismissed")
    private boolean notificationDismissed;

    @SerializedName("notification_foreground")
    private boolean notificationForeground;

    /**
     * Both timestamps are plain strings with no format check; which one marks receipt and which
     * marks the action is set only by the keys action_received_timestamp and action_timestamp.
     */
    @SerializedName("action_received_timestamp")
    private String actionReceivedTimestamp;

    @SerializedName("action_timestamp")
    private String actionTimestamp;

    public ProfileActionsReceived() {
    }

    /**
     * Takes every field in declaration order. Five adjacent booleans mean a swapped pair still
     * compiles, so callers must follow the order queued, displayed, clicked, dismissed,
     * foreground.
     */
    public ProfileActionsReceived(
            String actionId,
            boolean notificationQueued,
            boolean notificationDisplayed,
            boolean notificationClicked,
            boolean notificationDismissed,
            boolean notificationForeground,
            String actionReceivedTimestamp,
            String actionTimestamp) {
        this.actionId = actionId;
        this.notificationQueued = notificationQueued;
        this.notificationDisplayed = notificationDisplayed;
        this.notificationClicked = notificationClicked;
        this.notificationDismissed = notificationDismissed;
        this.notificationForeground = notificationForeground;
        this.actionReceivedTimestamp = actionReceivedTimestamp;
        this.actionTimestamp = actionTimestamp;
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionReceivedTimestamp() {
        return actionReceivedTimestamp;
    }

    public String getActionTimestamp() {
        return actionTimestamp;
    }

    /**
     * Boolean getters use the is prefix; Gson does not call them and reads the fields directly.
     */
    public boolean isNotificationClicked() {
        return notificationClicked;
    }

    public boolean isNotificationDismissed() {
        return notificationDismissed;
    }

    public boolean isNotificationDisplayed() {
        return notificationDisplayed;
    }

    public boolean isNotificationForeground() {
        return notificationForeground;
    }

    public boolean isNotificationQueued() {
        return notificationQueued;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionReceivedTimestamp(String actionReceivedTimestamp) {
        this.actionReceivedTimestamp = actionReceivedTimestamp;
    }

    public void setActionTimestamp(String actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }

    public void setNotificationClicked(boolean notificationClicked) {
        this.notificationClicked = notificationClicked;
    }

    public void setNotificationDismissed(boolean notificationDismissed) {
        this.notificationDismissed = notificationDismissed;
    }

    public void setNotificationDisplayed(boolean notificationDisplayed) {
        this.notificationDisplayed = notificationDisplayed;
    }

    public void setNotificationForeground(boolean notificationForeground) {
        this.notificationForeground = notificationForeground;
    }

    public void setNotificationQueued(boolean notificationQueued) {
        this.notificationQueued = notificationQueued;
    }
}
