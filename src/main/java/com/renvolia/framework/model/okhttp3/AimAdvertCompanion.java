/*
 * Describes the companion banner attached to an advert: its link, image, size and own tracking
 * events, parsed from JSON or carried through a Parcel. Each tracking event is built by
 * AimAdvertTrackingEvent's JSON constructor, and any absent key leaves its field null.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimAdvertCompanion implements Parcelable {

    public String linkUrl;
    public String imageUrl;
    /**
     * Height and width are kept as the raw strings from the JSON, with no numeric parsing here.
     */
    public String height;
    public String width;
    public ArrayList<AimAdvertTrackingEvent> trackingEvents;
    public String type;

    public AimAdvertCompanion() { }

    @Override
    public String toString() {
        return "AimAdvertCompanion{" +
                "linkUrl='" + linkUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                ", trackingEvents=" + trackingEvents +
                ", type='" + type + '\'' +
                '}';
    }

    // PARCELABLE
    public static final Parcelable.Creator<AimAdvertCompanion> CREATOR = new Parcelable.Creator<AimAdvertCompanion>() {
        public AimAdvertCompanion createFromParcel(Parcel in) {
            return new AimAdvertCompanion(in);
        }
        public AimAdvertCompanion[] newArray(int size) {
            return new AimAdvertCompanion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a fixed field sequence that the Parcel constructor reads back in the same order;
        // the list sits between width and type on both sides.
        dest.writeString(linkUrl);
        dest.writeString(imageUrl);
        dest.writeString(height);
        dest.writeString(width);
        dest.writeList(trackingEvents);
        dest.writeString(type);
    }

    public AimAdvertCompanion(Parcel in) {
        linkUrl = in.readString();
        imageUrl = in.readString();
        height = in.readString();
        width = in.readString();
        // Starting from an empty list means a null list written out is read back as an empty list,
        // never null.
        trackingEvents = new ArrayList<>();
        in.readList(trackingEvents, AimAdvertTrackingEvent.class.getClassLoader());
        type = in.readString();
    }

    /**
     * Parsing is all-or-nothing per step: the first exception, such as a non-object array element,
     * silently leaves that field and all later ones, including type, unset.
     */
    public AimAdvertCompanion(JSONObject json) {
        try {
            if (json.has("linkUrl")) {
                this.linkUrl = json.getString("linkUrl");
            }

            if (json.has("imageUrl")) {
                this.imageUrl = json.getString("imageUrl");
            }

            if (json.has("height")) {
                this.height = json.getString("height");
            }

            if (json.has("width")) {
                this.width = json.getString("width");
            }

            if (json.has("trackingEvents")) {
                JSONArray array = json.getJSONArray("trackingEvents");
                // Remains null if the JSON has no "trackingEvents" key.
                trackingEvents = new ArrayList<AimAdvertTrackingEvent>();
                for (int i = 0; i < array.length(); i++) {
                    this.trackingEvents.add(new AimAdvertTrackingEvent(array.getJSONObject(i)));
                }
            }

            if (json.has("type")) {
                this.type = json.getString("type");
            }

        } catch (Exception e) {
        }
    }
}
