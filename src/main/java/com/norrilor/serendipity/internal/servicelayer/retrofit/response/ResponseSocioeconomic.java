/*
 * Holds the socioeconomic-codes reply: a classification name, an integer version and the SeiTile
 * list from tile_ids. All three are public fields mirrored by getters. They share their names with
 * the classification and version query values that getSocioeconomicCodes sends.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiTile;

import com.google.gson.annotations.SerializedName;


import java.io.Serializable;
import java.util.List;

public class ResponseSocioeconomic implements Serializable {

    private static final long serialVersionUID = 7101552404061115582L;

    @SerializedName("classification")
    public String classification;

    /**
     * Defaults to 0 when the reply has no version key.
     */
    @SerializedName("version")
    public int version;

    @SerializedName("tile_ids")
    public List<SeiTile> seiTiles;

    @Override
    public String toString() {
        return new StringBuilder("ResponseClientPoi{classification=")
                .append(classification)
                .append("seiTiles=")
                .append(seiTiles)
                .append("version=").append(version).append('}').toString();
    }

    public String getClassification() {
        return classification;
    }

    public List<SeiTile> getSeiTiles() {
        return seiTiles;
    }

    public int getVersion() {
        return version;
    }
}
