/*
 * An Event for a map tile visit: a tile x and y at a zoom level, with speed, heading, altitude and
 * a direction, ordered by timestamp. The string constants name keys and values related to tiles
 * and journeys, but nothing in this class reads them.
 */
package com.norrilor.serendipity.internal.storage.model;

import app.analytics.util.DateUtils;

public class GeotileEvent extends Event implements Comparable<GeotileEvent> {

  public static final String JOURNEY = "journey";
  public static final String JOURNEYS = "journeys";
  public static final String TILE_X = "tile_x";
  public static final String TILE_Y = "tile_y";
  public static final String TILES = "tiles";
  public static final String ZOOM_LEVEL = "zoom_level";

  private static final long serialVersionUID = -7867211455121943591L;

  /**
   * tileX, tileY and zoomLevel are plain ints with no range check, so any pair of tile values is
   * accepted for any zoom level.
   */
  private int tileX;
  private int tileY;
  private int zoomLevel;
  private double speed;
  private double heading;
  private double altitude;
  /**
   * Here direction is only stored and printed, unlike in GeofenceEvent, where toString branches on
   * it.
   */
  private String direction;

  public GeotileEvent(String type, String subtype, String direction, int tileX, int tileY,
      int zoomLevel, double speed, double heading, double altitude, long timestamp, long offset) {
    super(type, subtype, timestamp, offset);
    this.direction = direction;
    this.tileX = tileX;
    this.tileY = tileY;
    this.zoomLevel = zoomLevel;
    this.speed = speed;
    this.heading = heading;
    this.altitude = altitude;
  }

  @Override
  public int compareTo(GeotileEvent obj) {
    // Long.compare orders by timestamp alone, without the overflow risk of subtraction. Equal
    // timestamps compare as 0.
    return Long.compare(getTimestamp(), obj.getTimestamp());
  }

  public double getAltitude() {
    return altitude;
  }

  public String getDirection() {
    return direction;
  }

  public double getHeading() {
    return heading;
  }

  public double getSpeed() {
    return speed;
  }

  public int getTileX() {
    return tileX;
  }

  public int getTileY() {
    return tileY;
  }

  public int getZoomLevel() {
    return zoomLevel;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public void setHeading(double heading) {
    this.heading = heading;
  }

  public void setSpeed(double speed) {
    this.speed = speed;
  }

  public void setTileX(int tileX) {
    this.tileX = tileX;
  }

  public void setTileY(int tileY) {
    this.tileY = tileY;
  }

  public void setZoomLevel(int zoomLevel) {
    this.zoomLevel = zoomLevel;
  }

  @Override
  public String toString() {
    // The timestamp appears twice: formatted with the offset under timestampSL, and raw at the
    // end. direction is printed as it is, so a null direction shows as the text null.
    return "GeotileEvent{" +
        "timestampSL=" + DateUtils.formatTimestampWithOffset(getTimestamp(), getOffset()) +
        ", direction=" + direction +
        ", tileX=" + tileX +
        ", tileY=" + tileY +
        ", zoomLevel=" + zoomLevel +
        ", speed=" + speed +
        ", heading=" + heading +
        ", altitude=" + altitude +
        ", timestamp=" + getTimestamp() +
        '}';
  }
}
