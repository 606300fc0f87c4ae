/*
 * Maps a ContainerState into a Gson-ready state record holding a formatted timestamp, a type, a
 * boolean flag and a nested RetrofitStateMeta. The converting constructor is the bridge from the
 * application model. The other constructors and setters build or adjust records directly, and
 * stateId travels only in memory.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.norrilor.serendipity.internal.application.model.ContainerState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.analytics.util.DateUtils;

public class RetrofitState implements Serializable {

  private static final long serialVersionUID = -8784513934884623040L;

  /**
   * Being transient, stateId is left out of Java serialization and, by Gson's default, out of the
   * JSON body.
   */
  public transient String stateId;
  @SerializedName("timestamp")
  private String timestamp;
  @SerializedName("type")
  private String type;
  @SerializedName("state")
  private boolean state;
  @SerializedName("metadata")
  private RetrofitStateMeta metadata;

  public RetrofitState() {
  }

  public RetrofitState(ContainerState containerState) {
    // containerState must be non-null. Each field is read from it once, and the timestamp string
    // is built by DateUtils from its timestamp and offset together.
    this.stateId = containerState.getStateId();
    this.timestamp = DateUtils.formatTimestampWithOffset(
        containerState.getTimestamp(), containerState.getOffset());
    this.type = containerState.getType();
    this.state = containerState.isState();
    this.metadata = new RetrofitStateMeta(containerState.getMeta());
  }

  public RetrofitState(String stateId, String timestamp, String type, boolean state,
      RetrofitStateMeta metadata) {
    this.stateId = stateId;
    this.timestamp = timestamp;
    this.type = type;
    this.state = state;
    this.metadata = metadata;
  }

  public RetrofitStateMeta getMetadata() {
    return metadata;
  }

  public String getStateId() {
    return stateId;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getType() {
    return type;
  }

  public boolean isState() {
    return state;
  }

  public void setMetadata(RetrofitStateMeta metadata) {
    this.metadata = metadata;
  }

  public void setState(boolean state) {
    this.state = state;
  }

  public void setStateId(String stateId) {
    this.stateId = stateId;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "RetrofitState{" +
        "stateId='" + stateId + '\'' +
        ", timestamp='" + timestamp + '\'' +
        ", type='" + type + '\'' +
        ", state=" + state +
        ", metadata=" + metadata +
        '}';
  }
}
