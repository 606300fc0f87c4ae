/*
 * Holds one journey that Gson reads from the JSON keys start_time, end_time, journey_type and
 * legs, with times kept as raw strings and each leg a JourneyLeg. The class is Serializable, so a
 * Journey and its legs can also go through Java serialisation. Accessors only read and write the
 * public fields, and toString prints them with the legs joined.
 */
package com.norrilor.serendipity.internal.journey;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Journey implements Serializable {

  private static final long serialVersionUID = -3589255148303041009L;

  @SerializedName("start_time")
  public String startTime;

  @SerializedName("end_time")
  public String endTime;

  @SerializedName("journey_type")
  public String journeyType;

  @SerializedName("legs")
  public List<JourneyLeg> legs = new ArrayList<>();

  // Transient, so it is left out of serialisation
  public transient String journeyId;

  public String getEndTime() {
    return this.endTime;
  }

  public String getJourneyId() {
    return journeyId;
  }

  public String getJourneyType() {
    return this.journeyType;
  }

  public List<JourneyLeg> getLegs() {
    return this.legs;
  }

  public String getStartTime() {
    return this.startTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setJourneyId(String journeyId) {
    this.journeyId = journeyId;
  }

  public void setJourneyType(String journeyType) {
    this.journeyType = journeyType;
  }

  public void setLegs(List<JourneyLeg> legs) {
    this.legs = legs;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString() {
    return "Journey{"
        + "startTime='"
        + startTime
        + '\''
        + ", endTime='"
        + endTime
        + '\''
        + ", journeyType='"
        + journeyType
        + '\''
        + ", legs="
        + TextUtils.join(",", legs)
        + '}';
  }
}
