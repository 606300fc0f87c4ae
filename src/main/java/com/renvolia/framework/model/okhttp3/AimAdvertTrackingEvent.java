/*
 * Holds one tracking entry, a URL and its type string, parsed from JSON or rebuilt from a Parcel
 * in the same field order. Lists of these entries belong to adverts and companions.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AimAdvertTrackingEvent implements Parcelable {

    public String url;
    public String type;

    public AimAdvertTrackingEvent() { }

    @Override
    public String toString() {
        return "AimAdvertTrackingEvent{" +
                "url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    // PARCELABLE
    public static final Parcelable.Creator<AimAdvertTrackingEvent> CREATOR = new Parcelable.Creator<AimAdvertTrackingEvent>() {
        public AimAdvertTrackingEvent createFromParcel(Parcel in) {
            return new AimAdvertTrackingEvent(in);
        }
        public AimAdvertTrackingEvent[] newArray(int size) {
            return new AimAdvertTrackingEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as url then type; the Parcel constructor must read them back in that same order.
        dest.writeString(url);
        dest.writeString(type);
    }

    public AimAdvertTrackingEvent(Parcel in) {
        url = in.readString();
        type = in.readString();
    }

    /**
     * Either field stays null when its key is missing, and any parse exception is silently
     * swallowed.
     */
    public AimAdvertTrackingEvent(JSONObject json) {
        try {
            if (json.has("url")) {
                this.url = json.getString("url");
            }

            if (json.has("type")) {
                this.type = json.getString("type");
            }

        } catch (Exception e) {
        }
    }
}
