/*
 * The Gson target for one tile: its id and the SeiPostcode entries listed under postcodes.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SeiTile implements Serializable {

  private static final long serialVersionUID = 5865773817354496442L;

  @SerializedName("id")
  public String id;
  @SerializedName("postcodes")
  public List<SeiPostcode> postcodes;

  public String getId() {
    return id;
  }

  public List<SeiPostcode> getPostcodes() {
    return postcodes;
  }

  @Override
  public String toString() {
    return "PoiTile{" +
        "id=" + id +
        ", postcodes='" + postcodes + '\'' +
        '}';
  }
}
