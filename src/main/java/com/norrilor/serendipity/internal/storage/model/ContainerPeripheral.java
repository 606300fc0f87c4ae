/*
 * Records one peripheral sighting: name, type, device class and subclass, origin, direction, and a
 * timestamp with its offset, plus a description that only its setter fills. Identity rests on name
 * alone, since equals and hashCode both read just that field. Records with the same name at
 * different times or directions therefore count as equal and collapse into one in hash-based sets.
 * Gson fills instances through the no-arg constructor, while the eight-argument constructor serves
 * direct building.
 */
package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.analytics.util.DateUtils;

public class ContainerPeripheral implements Serializable {

  private static final long serialVersionUID = 2798805350354236743L;

  /**
   * description is the only field that neither constructor sets. It stays null until
   * setDescription or the JSON supplies it.
   */
  @SerializedName("description")
  private String description;
  @SerializedName("name")
  private String name;
  @SerializedName("type")
  private String type;
  @SerializedName("device_class")
  private String deviceClass;
  @SerializedName("device_sub_class")
  private String deviceSubClass;
  @SerializedName("origin")
  private String origin;
  @SerializedName("direction")
  private String direction;
  @SerializedName("timestamp")
  private long timestamp;
  @SerializedName("offset")
  private long offset;

  public ContainerPeripheral() {
  }

  public ContainerPeripheral(String name, String type, String deviceClass,
      String deviceSubClass, String origin, String direction, long timestamp, long offset) {
    this.name = name;
    this.type = type;
    this.deviceClass = deviceClass;
    this.deviceSubClass = deviceSubClass;
    this.origin = origin;
    this.direction = direction;
    this.timestamp = timestamp;
    this.offset = offset;
  }

  /**
   * Equality compares names; two records whose names are both null count as equal.
   */
  @Override
  public boolean equals(Object obj) {
    // instanceof returns false for null, so equals(null) is false without a separate check. An
    // instance of a subclass can still match a ContainerPeripheral with the same name.
    if (!(obj instanceof ContainerPeripheral)) {
      return false;
    }
    String otherName = ((ContainerPeripheral) obj).name;
    return name == null ? otherName == null : name.equals(otherName);
  }

  public String getDescription() {
    return description;
  }

  public String getDeviceClass() {
    return deviceClass;
  }

  public String getDeviceSubClass() {
    return deviceSubClass;
  }

  public String getDirection() {
    return direction;
  }

  public String getName() {
    return name;
  }

  public long getOffset() {
    return offset;
  }

  public String getOrigin() {
    return origin;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getType() {
    return type;
  }

  /**
   * Returns 0 when name is null, as it is after the no-arg constructor.
   */
  @Override
  public int hashCode() {
    // The hash uses the same single field that equals compares, so equal records always share a
    // hash.
    return name == null ? 0 : name.hashCode();
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDeviceClass(String deviceClass) {
    this.deviceClass = deviceClass;
  }

  public void setDeviceSubClass(String deviceSubClass) {
    this.deviceSubClass = deviceSubClass;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  /**
   * Changing name alters both equals and hashCode. A record should not be renamed while it is held
   * in a hash set or used as a map key.
   */
  public void setName(String name) {
    this.name = name;
  }

  public void setOffset(long offset) {
    this.offset = offset;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    // The timestamp is shown formatted with its offset through DateUtils, and the raw offset is
    // repeated after it.
    return "ContainerPeripheral{" +
        "name='" + name + '\'' +
        ", type='" + type + '\'' +
        ", deviceClass='" + deviceClass + '\'' +
        ", deviceSubClass='" + deviceSubClass + '\'' +
        ", origin='" + origin + '\'' +
        ", direction='" + direction + '\'' +
        ", timestamp=" + DateUtils.formatTimestampWithOffset(timestamp, offset) +
        ", offset=" + offset +
        ", description=" + description + '}';
  }
}
