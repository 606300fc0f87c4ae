package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

/**
 * An event on the user's journey (a geofence, geotile or connectivity change) as stored in the
 * journey event table and attached to the visited cluster it led to.
 */
public class JourneyEvent extends Event {

  private static final long serialVersionUID = 2217003958125496431L;

  @SerializedName("name")
  private String name;
  @SerializedName("identifier")
  private String identifier;
  @SerializedName("geohash")
  private String geohash;

  public JourneyEvent(String type, String subtype, String name, String identifier, String geohash,
      long timestamp, long offset) {
    super(type, subtype, timestamp, offset);
    this.name = name;
    this.identifier = identifier;
    this.geohash = geohash;
  }

  public String getName() {
    return name;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getGeohash() {
    return geohash;
  }
}
