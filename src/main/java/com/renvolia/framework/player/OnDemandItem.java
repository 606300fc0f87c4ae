/*
 * Describes one on-demand audio item: title, description, two stream URLs, image, MIME type and
 * optional Chromecast data. It can pass between Android components as a Parcelable or through Java
 * serialization. Only seven strings travel in a Parcel, so imageUrl and both Chromecast custom
 * fields come back null after unparcelling. equals and hashCode use only id, title, description,
 * hqUrl and lqUrl.
 */
package com.renvolia.framework.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class OnDemandItem implements Parcelable , Serializable {
    public String id = null;
    public String title = null;

    public String description = null;
    public String hqUrl = null;
    public String lqUrl = null;
    public String imageUrl = null;
    /**
     * Default kept by every constructor that receives a null mimeType.
     */
    public String mimeType = "audio/mpg";
    public HashMap<String,String> chromecastCustomMetadata;
    /**
     * Both fields are transient, so Java serialization skips them and they read back as null.
     */
    public transient JSONObject chromecastCustomData;
    public transient String remoteUrlForChromecast;

    public static final Parcelable.Creator<OnDemandItem> CREATOR = new Parcelable.Creator<OnDemandItem>() {
        @Override
        public OnDemandItem createFromParcel(Parcel source) {
            return new OnDemandItem(source);
        }

        @Override
        public OnDemandItem[] newArray(int size) {
            return new OnDemandItem[size];
        }
    };

    public OnDemandItem() {}

    /**
     * Sets lqUrl to hqUrl, so both quality URLs point at the same stream when only one is given.
     */
    public OnDemandItem(String title, String description, String hqUrl, String imageUrl, String mimeType) {
        this.title = title;
        this.description = description;
        this.hqUrl = hqUrl;
        this.lqUrl = hqUrl;
        this.imageUrl = imageUrl;
        // A null argument keeps the default MIME type rather than clearing it.
        if(mimeType != null) {
            this.mimeType = mimeType;
        }
    }

    public OnDemandItem(String title, String description, String hqUrl, String lqUrl, String imageUrl, String mimeType) {
        this.title = title;
        this.description = description;
        this.hqUrl = hqUrl;
        this.lqUrl = lqUrl;
        this.imageUrl = imageUrl;
        if(mimeType != null) {
            this.mimeType = mimeType;
        }
    }

    public OnDemandItem(String title, String description, String hqUrl, String lqUrl, String imageUrl, String mimeType, String remoteUrlForChromecast) {
        this.title = title;
        this.description = description;
        this.hqUrl = hqUrl;
        this.lqUrl = lqUrl;
        this.imageUrl = imageUrl;
        if(mimeType != null) {
            this.mimeType = mimeType;
        }
        if(remoteUrlForChromecast != null) {
            this.remoteUrlForChromecast = remoteUrlForChromecast;
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, title, description, hqUrl, lqUrl,
     * mimeType, remoteUrlForChromecast. Any change in order shifts values into the wrong fields.
     */
    public OnDemandItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.hqUrl = in.readString();
        this.lqUrl = in.readString();
        this.mimeType = in.readString();
        this.remoteUrlForChromecast = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OnDemandItem that = (OnDemandItem) o;

        // Null-safe comparison: two nulls count as equal, but null against a non-null value does
        // not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (hqUrl != null ? !hqUrl.equals(that.hqUrl) : that.hqUrl != null) return false;
        return lqUrl != null ? lqUrl.equals(that.lqUrl) : that.lqUrl == null;

    }

    public HashMap<String, String> getChromecastCustomMetadata() {
        return chromecastCustomMetadata;
    }

    public void setChromecastCustomMetadata(HashMap<String, String> chromecastCustomMetadata) {
        this.chromecastCustomMetadata = chromecastCustomMetadata;
    }

    public JSONObject getChromecastCustomData() {
        return chromecastCustomData;
    }

    public void setChromecastCustomData(JSONObject chromecastCustomData) {
        this.chromecastCustomData = chromecastCustomData;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares, so equal items give equal hashes; an
        // item with all five fields null hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (hqUrl != null ? hqUrl.hashCode() : 0);
        result = 31 * result + (lqUrl != null ? lqUrl.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract the Parcel constructor reads back.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.hqUrl);
        dest.writeString(this.lqUrl);
        dest.writeString(this.mimeType);
        dest.writeString(this.remoteUrlForChromecast);
    }
}
