/*
 * Describes one leg of a Journey: start and end time strings, battery levels at both ends, a label
 * and a tag list for the source and for the destination, and the JourneySegment list that makes up
 * the leg. Gson fills the fields from their snake_case keys, and Serializable lets a leg travel
 * inside a serialised Journey. Accessors only read and write the public fields, so toString is the
 * only method with logic.
 */
package com.norrilor.serendipity.internal.journey;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JourneyLeg implements Serializable {

  private static final long serialVersionUID = 118262345130968891L;

  @SerializedName("start_time")
  public String startTime;

  @SerializedName("end_time")
  public String endTime;

  /**
   * Primitive ints, so a leg parsed from JSON without battery_start or battery_end keeps 0 rather
   * than null, and that 0 cannot be told apart from a real reading of 0.
   */
  @SerializedName("battery_start")
  public int batteryStart;

  @SerializedName("battery_end")
  public int batteryEnd;

  @SerializedName("cluster_label_source")
  public String clusterLabelSource;

  @SerializedName("cluster_label_destination")
  public String clusterLabelDestination;

  /**
   * Unlike Journey.legs, these lists have no initial value, so they stay null when the JSON lacks
   * the key or the leg is made with new; callers must check for null, as toString does.
   */
  @SerializedName("cluster_tags_source")
  public List<String> clusterTagsSource;

  @SerializedName("cluster_tags_destination")
  public List<String> clusterTagsDestination;

  /**
   * Each JourneySegment is a timed slice of the leg with activity and connectivity strings;
   * nothing here checks that segment times fall inside the leg's own start and end times.
   */
  @SerializedName("segments")
  public List<JourneySegment> segments;

  public int getBatteryEnd() {
    return this.batteryEnd;
  }

  public int getBatteryStart() {
    return this.batteryStart;
  }

  public String getClusterLabelDestination() {
    return this.clusterLabelDestination;
  }

  public String getClusterLabelSource() {
    return this.clusterLabelSource;
  }

  public List<String> getClusterTagsDestination() {
    return this.clusterTagsDestination;
  }

  public List<String> getClusterTagsSource() {
    return this.clusterTagsSource;
  }

  public String getEndTime() {
    return this.endTime;
  }

  public List<JourneySegment> getSegments() {
    return this.segments;
  }

  public String getStartTime() {
    return this.startTime;
  }

  public void setBatteryEnd(int batteryEnd) {
    this.batteryEnd = batteryEnd;
  }

  public void setBatteryStart(int batteryStart) {
    this.batteryStart = batteryStart;
  }

  public void setClusterLabelDestination(String clusterLabelDestination) {
    this.clusterLabelDestination = clusterLabelDestination;
  }

  public void setClusterLabelSource(String clusterLabelSource) {
    this.clusterLabelSource = clusterLabelSource;
  }

  public void setClusterTagsDestination(List<String> clusterTagsDestination) {
    this.clusterTagsDestination = clusterTagsDestination;
  }

  public void setClusterTagsSource(List<String> clusterTagsSource) {
    this.clusterTagsSource = clusterTagsSource;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setSegments(List<JourneySegment> segments) {
    this.segments = segments;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString() {
    // Battery ints are quoted like the strings. All three lists go through TextUtils.join, and an
    // unset list prints as null.
    return "JourneyLeg{"
        + "startTime='"
        + startTime
        + '\''
        + ", endTime='"
        + endTime
        + '\''
        + ", batteryStart='"
        + batteryStart
        + '\''
        + ", batteryEnd='"
        + batteryEnd
        + '\''
        + ", clusterLabelSource='"
        + clusterLabelSource
        + '\''
        + ", clusterLabelDestination='"
        + clusterLabelDestination
        + '\''
        + ", clusterTagsSource="
        + (clusterTagsSource == null ? null : TextUtils.join(",", clusterTagsSource))
        + ", clusterTagsDestination="
        + (clusterTagsDestination == null ? null : TextUtils.join(",", clusterTagsDestination))
        + ", segments="
        + (segments == null ? null : TextUtils.join(",", segments))
        + '}';
  }
}
