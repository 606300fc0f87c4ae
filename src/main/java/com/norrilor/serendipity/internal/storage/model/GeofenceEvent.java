/*
 * An Event for crossing a geofence. It adds the fence id, a geohash, motion readings and a
 * direction, and is ordered by timestamp. toString turns it into a one-line log entry whose label
 * depends on the direction.
 */
package com.norrilor.serendipity.internal.storage.model;

import app.analytics.util.DateUtils;

public class GeofenceEvent extends Event implements Comparable<GeofenceEvent> {

  private static final long serialVersionUID = 5705908439517183718L;

  private String geohash;
  private String geofence_id;
  /**
   * speed, heading and altitude are stored as given. The class applies no units or ranges to them
   * and does not print them.
   */
  private double speed;
  private double heading;
  private double altitude;
  private String direction;

  public GeofenceEvent(String type, String subtype, String direction, String geofence_id,
      String geohash, double speed, double heading, double altitude, long timestamp, long offset) {
    super(type, subtype, timestamp, offset);
    this.direction = direction;
    this.geofence_id = geofence_id;
    this.geohash = geohash;
    this.speed = speed;
    this.heading = heading;
    this.altitude = altitude;
  }

  @Override
  public int compareTo(GeofenceEvent geofenceEvent) {
    // Ordering uses timestamp only, through Long.compare. Two events at the same instant compare
    // as 0 regardless of fence or direction.
    return Long.compare(getTimestamp(), geofenceEvent.getTimestamp());
  }

  public double getAltitude() {
    return altitude;
  }

  public String getDirection() {
    return direction;
  }

  public String getGeofence_id() {
    return geofence_id;
  }

  public String getGeohash() {
    return geohash;
  }

  public double getHeading() {
    return heading;
  }

  public double getSpeed() {
    return speed;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public void setGeofence_id(String geofence_id) {
    this.geofence_id = geofence_id;
  }

  public void setGeohash(String geohash) {
    this.geohash = geohash;
  }

  public void setHeading(double heading) {
    this.heading = heading;
  }

  public void setSpeed(double speed) {
    this.speed = speed;
  }

  @Override
  public String toString() {
    // Only the exact, case-sensitive string "entry" yields geo_enter, and every other direction,
    // such as "exit" or "Entry", prints geo_exit. direction must be non-null, or equals throws
    // NullPointerException.
    if (getDirection().equals("entry")) {
      return DateUtils.formatTimestampWithOffset(getTimestamp(), getOffset()) + ", geo_enter: "
          + getGeofence_id()
          + " " + getGeohash();
    }
    return DateUtils.formatTimestampWithOffset(getTimestamp(), getOffset()) + ", geo_exit: "
        + getGeofence_id()
        + " " + getGeohash();
  }
}
