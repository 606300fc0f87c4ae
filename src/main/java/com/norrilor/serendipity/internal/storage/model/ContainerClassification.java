/*
 * Stores one location classification. It holds the postcode-level codes, the five SeiArea area
 * codes flattened into fields, a classification id, the source tile id and a lastUsed time. Its
 * JSON keys for the shared codes match those used by SeiPostcode and SeiArea, so the same names
 * appear in both shapes. The no-arg constructor starts the seven code strings as empty, leaving
 * classificationId, postcode and tileId null. The full constructor takes all twelve values as
 * given, nulls included.
 */
package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContainerClassification implements Serializable {

  private static final long serialVersionUID = -7267447313048214470L;

  @SerializedName("ons_code")
  private String onsCode;
  @SerializedName("experianCode")
  private String experianCode;
  @SerializedName("NUTS1")
  private String nuts1;
  @SerializedName("NUTS2")
  private String nuts2;
  @SerializedName("NUTS3")
  private String nuts3;
  @SerializedName("LAU1")
  private String lau1;
  @SerializedName("LAU2")
  private String lau2;
  @SerializedName("classification_id")
  private String classificationId;
  @SerializedName("postcode")
  private String postcode;
  /**
   * Being an int, acornCode reads 0 after the no-arg constructor or when it is absent from the
   * JSON.
   */
  @SerializedName("acorn_code")
  private int acornCode;
  @SerializedName("tileId")
  private String tileId;
  /**
   * lastUsed is 0 until it is set through the full constructor or setLastUsed, and the code places
   * no range on it.
   */
  @SerializedName("lastUsed")
  private long lastUsed;

  /**
   * Gson uses this constructor when one is present. JSON keys that are missing therefore keep
   * these empty strings, while classificationId, postcode and tileId stay null.
   */
  public ContainerClassification() {
    onsCode = "";
    experianCode = "";
    nuts1 = "";
    nuts2 = "";
    nuts3 = "";
    lau1 = "";
    lau2 = "";
  }

  /**
   * Ten of the twelve parameters are strings, so a swapped pair still compiles. The parameter
   * order here, not the field order, decides which code lands in which field.
   */
  public ContainerClassification(String classificationId, String postcode, int acornCode,
      String onsCode, String experianCode, String tileId, long lastUsed,
      String nuts1, String nuts2, String nuts3, String lau1, String lau2) {
    this.classificationId = classificationId;
    this.postcode = postcode;
    this.acornCode = acornCode;
    this.onsCode = onsCode;
    this.experianCode = experianCode;
    this.tileId = tileId;
    this.lastUsed = lastUsed;
    this.nuts1 = nuts1;
    this.nuts2 = nuts2;
    this.nuts3 = nuts3;
    this.lau1 = lau1;
    this.lau2 = lau2;
  }

  public int getAcornCode() {
    return acornCode;
  }

  public String getClassificationId() {
    return classificationId;
  }

  public String getExperianCode() {
    return experianCode;
  }

  public long getLastUsed() {
    return lastUsed;
  }

  public String getLau1() {
    return lau1;
  }

  public String getLau2() {
    return lau2;
  }

  public String getNuts1() {
    return nuts1;
  }

  public String getNuts2() {
    return nuts2;
  }

  public String getNuts3() {
    return nuts3;
  }

  public String getOnsCode() {
    return onsCode;
  }

  public String getPostcode() {
    return postcode;
  }

  public String getTileId() {
    return tileId;
  }

  public void setAcornCode(int acornCode) {
    this.acornCode = acornCode;
  }

  public void setClassificationId(String classificationId) {
    this.classificationId = classificationId;
  }

  public void setExperianCode(String experianCode) {
    this.experianCode = experianCode;
  }

  public void setLastUsed(long lastUsed) {
    this.lastUsed = lastUsed;
  }

  public void setLau1(String lau1) {
    this.lau1 = lau1;
  }

  public void setLau2(String lau2) {
    this.lau2 = lau2;
  }

  public void setNuts1(String nuts1) {
    this.nuts1 = nuts1;
  }

  public void setNuts2(String nuts2) {
    this.nuts2 = nuts2;
  }

  public void setNuts3(String nuts3) {
    this.nuts3 = nuts3;
  }

  public void setOnsCode(String onsCode) {
    this.onsCode = onsCode;
  }

  public void setPostcode(String postcode) {
    this.postcode = postcode;
  }

  public void setTileId(String tileId) {
    this.tileId = tileId;
  }

  @Override
  public String toString() {
    return "ContainerClassification{" +
        "classificationId='" + classificationId + '\'' +
        ", postcode='" + postcode + '\'' +
        ", acornCode=" + acornCode +
        ", onsCode='" + onsCode + '\'' +
        ", experianCode='" + experianCode + '\'' +
        ", tileId='" + tileId + '\'' +
        ", lastUsed=" + lastUsed +
        ", nuts1='" + nuts1 + '\'' +
        ", nuts2='" + nuts2 + '\'' +
        ", nuts3='" + nuts3 + '\'' +
        ", lau1='" + lau1 + '\'' +
        ", lau2='" + lau2 + '\'' +
        '}';
  }
}
