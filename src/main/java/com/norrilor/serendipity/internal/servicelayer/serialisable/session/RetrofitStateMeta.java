/*
 * Holds the single detected_by value nested under a RetrofitState's metadata key. The no-arg
 * constructor serves Gson and the one-argument constructor serves direct building.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitStateMeta implements Serializable {

  private static final long serialVersionUID = -5884102916059314845L;

  /**
   * Serialized as detected_by, and stays null after the no-arg constructor.
   */
  @SerializedName("detected_by")
  private String detectedBy;

  public RetrofitStateMeta() {
  }

  public RetrofitStateMeta(String detectedBy) {
    this.detectedBy = detectedBy;
  }

  public String getDetectedBy() {
    return detectedBy;
  }

  public void setDetectedBy(String detectedBy) {
    this.detectedBy = detectedBy;
  }

  @Override
  public String toString() {
    return "RetrofitStateMeta{" +
        "detectedBy='" + detectedBy + '\'' +
        '}';
  }
}
