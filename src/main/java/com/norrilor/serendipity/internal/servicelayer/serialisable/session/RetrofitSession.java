/*
 * Carries one session's active start and end times as a Gson-mapped, Java-serializable record,
 * along with two session identifiers that are kept only in memory. Constructors and setters fill
 * the fields, and getters and toString read them. Nothing checks or links their values.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitSession implements Serializable {

  private static final long serialVersionUID = -5666600195275957541L;

  /**
   * Because these fields are transient, both identifiers are left out of Java serialization. Under
   * Gson's default exclusion of transient fields they are also left out of the JSON, so a round
   * trip leaves them null.
   */
  public transient String sessionIdStart;
  public transient String sessionIdEnd;
  /**
   * The JSON keys are fixed by these annotations, so renaming the Java fields does not change the
   * wire format.
   */
  @SerializedName("active_start_time")
  private String activeStartTime;
  @SerializedName("active_end_time")
  private String activeEndTime;

  public RetrofitSession() {
  }

  public RetrofitSession(String sessionIdStart, String sessionIdEnd, String activeStartTime,
      String activeEndTime) {
    this.sessionIdStart = sessionIdStart;
    this.sessionIdEnd = sessionIdEnd;
    this.activeStartTime = activeStartTime;
    this.activeEndTime = activeEndTime;
  }

  public String getActiveEndTime() {
    return activeEndTime;
  }

  public String getActiveStartTime() {
    return activeStartTime;
  }

  public String getSessionIdEnd() {
    return sessionIdEnd;
  }

  public String getSessionIdStart() {
    return sessionIdStart;
  }

  public void setActiveEndTime(String activeEndTime) {
    this.activeEndTime = activeEndTime;
  }

  public void setActiveStartTime(String activeStartTime) {
    this.activeStartTime = activeStartTime;
  }

  public void setSessionIdEnd(String sessionIdEnd) {
    this.sessionIdEnd = sessionIdEnd;
  }

  public void setSessionIdStart(String sessionIdStart) {
    this.sessionIdStart = sessionIdStart;
  }

  @Override
  public String toString() {
    return "RetrofitSession{" +
        "sessionIdStart='" + sessionIdStart + '\'' +
        ", sessionIdEnd='" + sessionIdEnd + '\'' +
        ", activeStartTime='" + activeStartTime + '\'' +
        ", activeEndTime='" + activeEndTime + '\'' +
        '}';
  }
}
