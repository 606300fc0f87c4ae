/*
 * The base record for stored events: a type, a subtype, a timestamp with its offset, and an int
 * id. The connectivity, geofence and geotile event classes extend it.
 */
package com.norrilor.serendipity.internal.storage.model;

import java.io.Serializable;

public class Event implements Serializable {

  /**
   * These constants hold shared type names, but nothing in this class checks type against them.
   */
  public static final String CONNECTIVITY = "connectivity";
  public static final String GEOSPATIAL = "geospatial";
  public static final String GEOTILE = "geotile";
  public static final String PUBLIC = "public";

  private static final long serialVersionUID = 711152797835585747L;

  /**
   * id is 0 until setId is called, because neither constructor assigns it.
   */
  private int id;
  private String type;
  private String subtype;
  private long timestamp;
  /**
   * offset has a getter but no setter. It is fixed by the four-argument constructor and is 0 after
   * the no-arg one.
   */
  private long offset;

  public Event() {
  }

  public Event(String type, String subtype, long timestamp, long offset) {
    this.type = type;
    this.subtype = subtype;
    this.timestamp = timestamp;
    this.offset = offset;
  }

  public int getId() {
    return id;
  }

  public long getOffset() {
    return offset;
  }

  public String getSubtype() {
    return subtype;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getType() {
    return type;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setSubtype(String subtype) {
    this.subtype = subtype;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setType(String type) {
    this.type = type;
  }
}
