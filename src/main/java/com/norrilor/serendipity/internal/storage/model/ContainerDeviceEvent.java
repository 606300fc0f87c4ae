/*
 * An immutable snapshot of battery readings with a timestamp and an offset, mapped to snake_case
 * JSON keys and ordered by time. All seven fields are final and set once by the constructor. There
 * are no setters, so a changed reading needs a new instance.
 */
package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.analytics.util.DateUtils;

public class ContainerDeviceEvent implements Serializable, Comparable<ContainerDeviceEvent> {

  private static final long serialVersionUID = 7198929472545144060L;

  @SerializedName("battery_health")
  private final int batteryHealth;
  @SerializedName("battery_status")
  private final int batteryStatus;
  @SerializedName("battery_voltage")
  private final int batteryVoltage;
  @SerializedName("battery_percentage")
  private final int batteryPercentage;
  @SerializedName("battery_temperature")
  private final double batteryTemperature;
  /**
   * timestamp and offset are kept separately, and compareTo uses only timestamp, so the offset
   * plays no part in ordering.
   */
  @SerializedName("timestamp")
  private final long timestamp;
  @SerializedName("offset")
  private final long offset;

  public ContainerDeviceEvent(int batteryHealth, int batteryStatus, int batteryVoltage,
      int batteryPercentage, double batteryTemperature, long timestamp, long offset) {
    this.batteryHealth = batteryHealth;
    this.batteryStatus = batteryStatus;
    this.batteryVoltage = batteryVoltage;
    this.batteryPercentage = batteryPercentage;
    this.batteryTemperature = batteryTemperature;
    this.timestamp = timestamp;
    this.offset = offset;
  }

  @Override
  public int compareTo(ContainerDeviceEvent other) {
    // Long.compare returns the sign without the overflow that subtracting two longs could produce.
    // Two events at the same timestamp compare as 0 whatever their readings.
    return Long.compare(timestamp, other.timestamp);
  }

  public int getBatteryHealth() {
    return batteryHealth;
  }

  public int getBatteryPercentage() {
    return batteryPercentage;
  }

  public int getBatteryStatus() {
    return batteryStatus;
  }

  public double getBatteryTemperature() {
    return batteryTemperature;
  }

  public int getBatteryVoltage() {
    return batteryVoltage;
  }

  public long getOffset() {
    return offset;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    // The timestamp is formatted by formatIsoDate without the offset, and the offset is printed
    // separately as its raw value.
    return "ContainerDeviceEvent{" +
        "batteryHealth=" + batteryHealth +
        ", batteryStatus=" + batteryStatus +
        ", batteryVoltage=" + batteryVoltage +
        ", batteryPercentage=" + batteryPercentage +
        ", batteryTemperature=" + batteryTemperature +
        ", timestamp=" + DateUtils.formatIsoDate(timestamp) +
        ", offset=" + offset + '}';
  }
}
