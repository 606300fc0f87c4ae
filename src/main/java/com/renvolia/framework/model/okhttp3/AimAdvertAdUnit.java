/*
 * Groups a typed, identified unit with its list of AimAdvert entries, built from JSON or rebuilt
 * from a Parcel. Each advert in the JSON array is parsed through AimAdvert's own JSON constructor.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimAdvertAdUnit implements Parcelable {

    public String type;
    public String id;
    public ArrayList<AimAdvert> adverts;

    public AimAdvertAdUnit() { }

    @Override
    public String toString() {
        return "AimAdvertAdUnit{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", adverts=" + adverts +
                '}';
    }

    // PARCELABLE
    public static final Parcelable.Creator<AimAdvertAdUnit> CREATOR = new Parcelable.Creator<AimAdvertAdUnit>() {
        public AimAdvertAdUnit createFromParcel(Parcel in) {
            return new AimAdvertAdUnit(in);
        }
        public AimAdvertAdUnit[] newArray(int size) {
            return new AimAdvertAdUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        // Each AimAdvert is written as a Parcelable and read back below using AimAdvert's class
        // loader.
        dest.writeList(adverts);
    }

    public AimAdvertAdUnit(Parcel in) {
        type = in.readString();
        id = in.readString();
        // Always non-null after unparcelling; a null list written out comes back empty.
        adverts = new ArrayList<>();
        in.readList(adverts, AimAdvert.class.getClassLoader());
    }

    /**
     * Missing keys leave fields null; an exception aborts parsing silently, so a bad element keeps
     * only the adverts added before it.
     */
    public AimAdvertAdUnit(JSONObject json) {
        try {
            if (json.has("type")) {
                this.type = json.getString("type");
            }
            
            if (json.has("id")) {
                this.id = json.getString("id");
            }

            if (json.has("adverts")) {
                JSONArray array = json.getJSONArray("adverts");
                // Stays null when the "adverts" key is absent.
                adverts = new ArrayList<AimAdvert>();
                for (int i = 0; i < array.length(); i++) {
                    this.adverts.add(new AimAdvert(array.getJSONObject(i)));
                }
            }

        } catch (Exception e) {
        }
    }
}
