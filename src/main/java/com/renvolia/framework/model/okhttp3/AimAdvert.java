/*
 * Holds one advert's schedule, media links, tracking events and optional companion, built either
 * from a JSON object or from a Parcel. The JSON constructor fills only the keys present, so any
 * absent key leaves its field null, and nested objects and arrays become AimAdvertTime,
 * AimAdvertTrackingEvent and AimAdvertCompanion instances. The Parcelable side lets the whole tree
 * travel in an Intent extra, as the advert activity does with the "ad" key. A static helper checks
 * whether the current local clock time lies inside an AimAdvertTime window.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimAdvert implements Parcelable {

    public String title;
    public String id;
    public String startDate;
    public String endDate;
    public AimAdvertTime time;
    public String days;
    public String imageUrl;
    public String linkUrl;
    public String videoUrl;
    public String audioUrl;
    /**
     * Kept as text; the advert activity parses it as whole seconds and uses 30 when it is null.
     */
    public String displayTime;
    public String minimumAdGap;
    public String dailyThrottle;
    public ArrayList<AimAdvertTrackingEvent> trackingEvents;
    public AimAdvertCompanion companion;

    public AimAdvert() { }

    /**
     * Check if the advert time window is valid
     * @param time the advert time
     * @return true if the advert is in the time window, false otherwise
     */
    public static boolean isWithinTimeWindow(AimAdvertTime time) {
        // Both bounds are inclusive and compared as HHmm integers: "09:30" becomes 930 and "17:00"
        // becomes 1700, so a clock reading of 1245 returns true and 1701 returns false.
        try {
            // get advert time (local time)
            DateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.UK);

            //parse times - replace colons..
            int timeStart = Integer.valueOf(time.start.replace(":", ""));
            int timeEnd = Integer.valueOf(time.end.replace(":", ""));

            //now..
            int timeNow = Integer.valueOf(dateFormat.format(new Date()));

            //check if times are valid..
            if (timeNow >= timeStart && timeNow <= timeEnd)
                return true;

        } catch (Exception e) {
            // A null time, a null start or end, or non-numeric text throws and lands here, so the
            // method then returns false.
            e.printStackTrace();
        }//END OF TRY-CATCH STATEMENT

        return false;
    }//END OF isWithinTimeWindow METHOD

    @Override
    public String toString() {
        // Prints only title and id, not the media links or nested objects.
        return "AimAdvert{" +
                "title='" + title + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    // PARCELABLE
    public static final Parcelable.Creator<AimAdvert> CREATOR = new Parcelable.Creator<AimAdvert>() {
        public AimAdvert createFromParcel(Parcel in) {
            return new AimAdvert(in);
        }
        public AimAdvert[] newArray(int size) {
            return new AimAdvert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back in
        // exactly the same order; adding, removing or reordering a field here requires the same
        // change there.
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeParcelable(time, flags);
        dest.writeString(days);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(videoUrl);
        dest.writeString(audioUrl);
        dest.writeString(displayTime);
        dest.writeString(minimumAdGap);
        dest.writeString(dailyThrottle);
        // Each list element is written as a Parcelable, which is why AimAdvertTrackingEvent must
        // stay Parcelable.
        dest.writeList(trackingEvents);
        dest.writeParcelable(companion, flags);
    }

    public AimAdvert(Parcel in) {
        title = in.readString();
        id = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        // The nested type's class loader is passed so the Parcel can rebuild an AimAdvertTime from
        // its stored class name.
        time = in.readParcelable(AimAdvertTime.class.getClassLoader());
        days = in.readString();
        imageUrl = in.readString();
        linkUrl = in.readString();
        videoUrl = in.readString();
        audioUrl = in.readString();
        displayTime = in.readString();
        minimumAdGap = in.readString();
        dailyThrottle = in.readString();
        // Starting from an empty list means a null list written by writeToParcel is read back as
        // an empty list rather than null.
        trackingEvents = new ArrayList<>();
        in.readList(trackingEvents, AimAdvertTrackingEvent.class.getClassLoader());
        companion = in.readParcelable(AimAdvertCompanion.class.getClassLoader());
    }
    
    /**
     * Any exception, such as "time" not being an object, silently stops parsing at that key,
     * leaving it and every later field null.
     */
    public AimAdvert(JSONObject json) {
        try {
            if (json.has("title")) {
                // Android's org.json getString coerces non-string values, so a numeric 30 is
                // stored as "30".
                this.title = json.getString("title");
            }
            
            if (json.has("id")) {
                this.id = json.getString("id");
            }

            if (json.has("startDate")) {
                this.startDate = json.getString("startDate");
            }

            if (json.has("endDate")) {
                this.endDate = json.getString("endDate");
            }

            if (json.has("time")) {
                this.time = new AimAdvertTime(json.getJSONObject("time"));
            }

            if (json.has("days")) {
                this.days = json.getString("days");
            }

            if (json.has("imageUrl")) {
                this.imageUrl = json.getString("imageUrl");
            }

            if (json.has("linkUrl")) {
                this.linkUrl = json.getString("linkUrl");
            }

            if (json.has("videoUrl")) {
                this.videoUrl = json.getString("videoUrl");
            }

            if (json.has("audioUrl")) {
                this.audioUrl = json.getString("audioUrl");
            }

            if (json.has("displayTime")) {
                this.displayTime = json.getString("displayTime");
            }

            if (json.has("minimumAdGap")) {
                this.minimumAdGap = json.getString("minimumAdGap");
            }

            if (json.has("dailyThrottle")) {
                this.dailyThrottle = json.getString("dailyThrottle");
            }

            if (json.has("trackingEvents")) {
                JSONArray array = json.getJSONArray("trackingEvents");
                // Without the "trackingEvents" key this list stays null, unlike the Parcel
                // constructor, which always creates one.
                trackingEvents = new ArrayList<AimAdvertTrackingEvent>();
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object throws, which skips the remaining events
                    // and the companion.
                    this.trackingEvents.add(new AimAdvertTrackingEvent(array.getJSONObject(i)));
                }
            }

            if (json.has("companion")) {
                this.companion = new AimAdvertCompanion(json.getJSONObject("companion"));
            }

        } catch (Exception e) {
        }
    }
}
