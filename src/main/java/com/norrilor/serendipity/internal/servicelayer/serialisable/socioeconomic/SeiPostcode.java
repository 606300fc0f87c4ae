/*
 * One postcode entry inside a SeiTile. It holds the acorn code, the postcode, its SeiArea
 * geographies and two further codes, all as public fields that Gson sets from the listed JSON
 * keys.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeiPostcode implements Serializable {

  private static final long serialVersionUID = -3985547432448485989L;

  @SerializedName("acorn_code")
  public int acornCode;
  @SerializedName("postcode")
  public String postcode;
  @SerializedName("geographies")
  public SeiArea seiArea;
  /**
   * onsCode and experianCode default to empty strings through initialisers run by the implicit
   * no-arg constructor. postcode and seiArea have no default and stay null when absent.
   */
  @SerializedName("ons_code")
  public String onsCode = "";
  @SerializedName("experianCode")
  public String experianCode = "";

  public int getAcornCode() {
    return acornCode;
  }

  public String getExperianCode() {
    return experianCode;
  }

  public String getOnsCode() {
    return onsCode;
  }

  public String getPostcode() {
    return postcode;
  }

  public SeiArea getSeiArea() {
    return seiArea;
  }

  @Override
  public String toString() {
    return "PoiPoint{" +
        "postcode='" + postcode + '\'' +
        ", acornCode=" + acornCode +
        ", onsCode=" + onsCode +
        ", experianCode=" + experianCode +
        ", seiArea=" + seiArea +
        '}';
  }
}
