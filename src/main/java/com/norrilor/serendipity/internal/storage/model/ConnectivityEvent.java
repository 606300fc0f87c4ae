/*
 * An Event that carries an SSID and a direction. It is ordered by timestamp and rendered as a
 * one-line text record.
 */
package com.norrilor.serendipity.internal.storage.model;

import app.analytics.util.DateUtils;

public class ConnectivityEvent extends Event implements Comparable<ConnectivityEvent> {

  private static final long serialVersionUID = -2826720400128226914L;

  private final String ssid;
  private String direction;

  public ConnectivityEvent(String type, String subtype, String direction, String ssid,
      long timestamp, long offset) {
    super(type, subtype, timestamp, offset);
    this.direction = direction;
    this.ssid = ssid;
  }

  @Override
  public int compareTo(ConnectivityEvent connectivityEvent) {
    // Long.compare avoids the overflow that subtracting two epoch values could cause. Events with
    // equal timestamps compare as 0.
    return Long.compare(getTimestamp(), connectivityEvent.getTimestamp());
  }

  public String getDirection() {
    return direction;
  }

  public String getSsid() {
    return ssid;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  @Override
  public String toString() {
    // Type, subtype and direction must be non-null, since toLowerCase is called on each. The
    // subtype appears twice, once as given and once lower-cased.
    return DateUtils.formatTimestampWithOffset(getTimestamp(), getOffset()) + "," + getSubtype()
        + "," + getType().toLowerCase()
        + " " + getSubtype().toLowerCase()
        + "/" + direction.toLowerCase()
        + ", " + ssid;
  }
}
