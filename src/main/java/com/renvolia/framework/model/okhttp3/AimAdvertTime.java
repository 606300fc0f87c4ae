/*
 * Holds an advert's daily start and end times as the strings given in the JSON, read by
 * AimAdvert.isWithinTimeWindow after colons are removed. It can also be written to and rebuilt
 * from a Parcel.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AimAdvertTime implements Parcelable {

    public String start;
    public String end;

    public AimAdvertTime() { }

    @Override
    public String toString() {
        return "AimAdvertTime{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }

    // PARCELABLE
    public static final Parcelable.Creator<AimAdvertTime> CREATOR = new Parcelable.Creator<AimAdvertTime>() {
        public AimAdvertTime createFromParcel(Parcel in) {
            return new AimAdvertTime(in);
        }
        public AimAdvertTime[] newArray(int size) {
            return new AimAdvertTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The start value is written before end, matching the read order in the Parcel
        // constructor.
        dest.writeString(start);
        dest.writeString(end);
    }

    public AimAdvertTime(Parcel in) {
        start = in.readString();
        end = in.readString();
    }

    /**
     * Absent keys leave start or end null, which makes the time-window check return false.
     */
    public AimAdvertTime(JSONObject json) {
        try {
            if (json.has("start")) {
                this.start = json.getString("start");
            }

            if (json.has("end")) {
                this.end = json.getString("end");
            }

        } catch (Exception e) {
        }
    }
}
