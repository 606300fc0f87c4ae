/*
 * Holds an immutable snapshot of connectivity at one moment: a timestamp with an offset, an
 * integer connection-type code and three availability flags for WiFi, mobile and GPS. compareTo
 * sorts instances by timestamp, while equals compares only the three flags. Two snapshots from
 * different times can therefore be equal yet still sort apart. toString turns the codes into
 * readable words.
 */
package com.norrilor.serendipity.internal.modules.connectivity.model;

import app.analytics.util.DateUtils;


import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContainerConnection implements Serializable, Comparable<ContainerConnection> {

    private static final long serialVersionUID = -2124407149512186202L;

    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("connectivityType")
    private final int connectivityType;

    @SerializedName("availabilityWiFi")
    private final int availabilityWiFi;

    @SerializedName("availabilityMobile")
    private final int availabilityMobile;

    @SerializedName("availabilityGPS")
    private final int availabilityGPS;

    @SerializedName("offset")
    private final long offset;

    @Override
    public String toString() {
        // Codes 1 to 5 map to named types, and any other value, such as 0 or 6, keeps
        // CONNECTION_TYPE_UNKNOWN; case 5 is last, so it needs no break.
        String connectivityTypeStatement = "CONNECTION_TYPE_UNKNOWN";
        switch (connectivityType) {
            case 1:
                connectivityTypeStatement = "CONNECTION_TYPE_NONE";
                break;
            case 2:
                connectivityTypeStatement = "CONNECTION_TYPE_WIFI";
                break;
            case 3:
                connectivityTypeStatement = "CONNECTION_TYPE_2G";
                break;
            case 4:
                connectivityTypeStatement = "CONNECTION_TYPE_3G";
                break;
            case 5:
                connectivityTypeStatement = "CONNECTION_TYPE_4G";
        }

        // Only the value 1 counts as available; 0, 2 or a negative value all print
        // CONNECTION_UNAVAILABLE.
        String availabilityWiFiStatement = availabilityWiFi == 1 ? "CONNECTION_AVAILABLE" : "CONNECTION_UNAVAILABLE";
        String availabilityMobileStatement = availabilityMobile == 1 ? "CONNECTION_AVAILABLE" : "CONNECTION_UNAVAILABLE";
        String availabilityGPSStatement = availabilityGPS == 1 ? "CONNECTION_AVAILABLE" : "CONNECTION_UNAVAILABLE";

        StringBuilder objectPropertyList = new StringBuilder();

        objectPropertyList.append("Connectivity [");
        // The timestamp is formatted together with offset by DateUtils.formatTimestampWithOffset,
        // and each property gets its own line.
        objectPropertyList.append("\ntimestamp: ").append(DateUtils.formatTimestampWithOffset(timestamp, offset));
        objectPropertyList.append("\nconnectivityType: ").append(connectivityTypeStatement);
        objectPropertyList.append("\navailabilityWiFi: ").append(availabilityWiFiStatement);
        objectPropertyList.append("\navailabilityMobile: ").append(availabilityMobileStatement)
                .append("\navailabilityGPS: ").append(availabilityGPSStatement);
        objectPropertyList.append("\n]");

        return objectPropertyList.toString();
    }

    public ContainerConnection(long timestamp, int connectivityType, int availabilityWiFi, int availabilityMobile, int availabilityGPS, long offset) {
        this.timestamp = timestamp;
        this.connectivityType = connectivityType;
        this.availabilityWiFi = availabilityWiFi;
        this.availabilityMobile = availabilityMobile;
        this.availabilityGPS = availabilityGPS;
        this.offset = offset;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ContainerConnection that = (ContainerConnection) o;
        // timestamp, connectivityType and offset play no part, so flags WiFi=1, mobile=0, GPS=1 at
        // timestamp 1000 equal the same flags at 2000, even with another connection type.
        return getAvailabilityWiFi() == that.getAvailabilityWiFi() && getAvailabilityMobile() == that.getAvailabilityMobile() && getAvailabilityGPS() == that.getAvailabilityGPS();
    }

    public int getAvailabilityGPS() {
        return availabilityGPS;
    }

    public int getAvailabilityMobile() {
        return availabilityMobile;
    }

    public int getAvailabilityWiFi() {
        return availabilityWiFi;
    }

    public int getConnectivityType() {
        return connectivityType;
    }

    public long getOffset() {
        return offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(final ContainerConnection that) {
        // Long.compare gives the sign without subtracting; timestamps 1000 and 2000 give a
        // negative result, so the older snapshot sorts first.
        return Long.compare(timestamp, that.timestamp);
    }
}
