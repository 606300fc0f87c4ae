/*
 * Records one stay at, or pass through, a cluster: id, label, tags, coordinates, start and end
 * times, duration, offset, a VisitedClusterType and the JourneyEvent list seen there. Gson maps
 * the private fields by their snake_case names, and Serializable allows Java serialisation. The
 * full constructor sets the scalar fields. After that, only tags, end time, events and type can
 * change through setters; the rest have no setters.
 */
package com.norrilor.serendipity.internal.lifecycle.cluster;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.analytics.util.DateUtils;

import com.google.gson.annotations.SerializedName;

public class VisitedCluster implements Serializable {

  private static final long serialVersionUID = -1693447035717227701L;

  @SerializedName("visited_cluster_id")
  private String visitedClusterId;

  @SerializedName("cluster_label")
  private String clusterLabel;

  @SerializedName("cluster_tags")
  private List<String> clusterTags;

  @SerializedName("latitude")
  private double latitude;

  @SerializedName("longitude")
  private double longitude;

  @SerializedName("start_time")
  private long startTime;

  @SerializedName("end_time")
  private long endTime;

  @SerializedName("duration")
  private long duration;

  @SerializedName("offset")
  private long offset;

  /**
   * Defaults to NONE, so a cluster made by either constructor, or parsed without
   * visited_cluster_type, reports NONE until setVisitedClusterType is called.
   */
  @SerializedName("visited_cluster_type")
  private VisitedClusterType visitedClusterType = VisitedClusterType.NONE;

  /**
   * Starts empty, whereas clusterTags has no initial value and stays null until setClusterTags
   * runs or the JSON carries cluster_tags.
   */
  @SerializedName("journey_events")
  private List<JourneyEvent> journeyEvents = new ArrayList<>();

  public VisitedCluster() {
    super();
  }

  /**
   * Duration is stored as given rather than computed from startTime and endTime, and a later
   * setEndTime leaves it unchanged.
   */
  public VisitedCluster(final String visitedClusterId, final String clusterLabel,
      final double latitude, final double longitude,
      final long startTime, final long endTime,
      final long duration, final long offset) {
    super();
    this.visitedClusterId = visitedClusterId;
    this.clusterLabel = clusterLabel;
    this.latitude = latitude;
    this.longitude = longitude;
    this.startTime = startTime;
    this.endTime = endTime;
    this.duration = duration;
    this.offset = offset;
  }

  public String getClusterLabel() {
    return this.clusterLabel;
  }

  public List<String> getClusterTags() {
    return this.clusterTags;
  }

  public long getDuration() {
    return this.duration;
  }

  public long getEndTime() {
    return this.endTime;
  }

  public List<JourneyEvent> getJourneyEvents() {
    return this.journeyEvents;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public long getOffset() {
    return this.offset;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public String getVisitedClusterId() {
    return this.visitedClusterId;
  }

  public VisitedClusterType getVisitedClusterType() {
    return this.visitedClusterType;
  }

  public void setClusterTags(final List<String> clusterTags) {
    this.clusterTags = clusterTags;
  }

  public void setEndTime(final long endTime) {
    this.endTime = endTime;
  }

  public void setJourneyEvents(final List<JourneyEvent> journeyEvents) {
    this.journeyEvents = journeyEvents;
  }

  public void setVisitedClusterType(final VisitedClusterType visitedClusterType) {
    this.visitedClusterType = visitedClusterType;
  }

  @Override
  public String toString() {
    // Start and end times print through DateUtils.formatIsoDate, while duration and offset print
    // as raw numbers; tags and journey events are left out.
    return "VisitedCluster{" + "visitedClusterId='" + visitedClusterId + '\'' + ", clusterLabel='"
        + clusterLabel + '\'' + ", latitude=" + latitude + ", longitude=" + longitude + ", startTime="
        + DateUtils.formatIsoDate(startTime)
        + ", endTime=" + DateUtils.formatIsoDate(endTime) + ", duration=" + duration + ", offset="
        + offset + ", visitedClusterType=" + visitedClusterType + '}';
  }

  public enum VisitedClusterType {
    NONE,
    VISITED,
    TRANSITED
  }
}
