package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What an action does when its condition holds: the notification payload, and when to show it (on a journey or at a calendar time).
 */
public class CvcqlNotification implements Serializable {

    @SerializedName("payload")
    public CvcqlPayload payload;

    @SerializedName("journey_action")
    public CvcqlJourneyAction journeyAction;

    @SerializedName("calendar_action")
    public CvcqlCalendarAction calendarAction;

    private static final long serialVersionUID = 3352874913870026914L;

    public CvcqlPayload getPayload() {
        return payload;
    }

    public CvcqlJourneyAction getJourneyAction() {
        return journeyAction;
    }

    public CvcqlCalendarAction getCalendarAction() {
        return calendarAction;
    }

    @Override
    public String toString() {
        return "CvcqlNotification{" + "payload=" + payload + ", journeyAction=" + journeyAction + ", calendarAction=" + calendarAction + '}';
    }
}
