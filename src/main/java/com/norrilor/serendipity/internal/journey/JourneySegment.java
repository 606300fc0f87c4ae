/*
 * Holds one segment of a JourneyLeg: start and end time strings plus activity and connectivity
 * strings, all filled by Gson from their snake_case keys and left null when a key is absent. It is
 * Serializable so it can travel inside a serialised leg.
 */
package com.norrilor.serendipity.internal.journey;


import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JourneySegment implements Serializable {

  private static final long serialVersionUID = 7945651052081888286L;

  @SerializedName("start_time")
  public String startTime;

  @SerializedName("end_time")
  public String endTime;

  @SerializedName("activity")
  public String activity;

  @SerializedName("connectivity")
  public String connectivity;

  @Override
  public String toString() {
    // Builds the text in one StringBuilder chain; a null field prints as the word null inside the
    // quotes, e.g. activity='null'.
    return new StringBuilder("JourneySegment{startTime='")
        .append(startTime)
        .append("', endTime='")
        .append(endTime)
        .append("', activity='")
        .append(activity)
        .append("', connectivity='").append(connectivity).append("'}").toString();
  }

  public String getActivity() {
    return this.activity;
  }

  public String getConnectivity() {
    return this.connectivity;
  }

  public String getEndTime() {
    return this.endTime;
  }

  public String getStartTime() {
    return this.startTime;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }

  public void setConnectivity(String connectivity) {
    this.connectivity = connectivity;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }
}
