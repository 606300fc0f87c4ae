/*
 * Gson fills this from the client geo-points reply: a set identifier and its list of PoiTile
 * objects, both public fields that are also exposed through getters.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;


import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseClientPoi implements Serializable {

    private static final long serialVersionUID = -5236370103931498835L;

    @SerializedName("set_id")
    public String setId;
    /**
     * The JSON key is tile_ids, but each element is parsed as a whole PoiTile; the field is null
     * when the key is missing.
     */
    @SerializedName("tile_ids")
    public List<PoiTile> poiTiles;

    @Override
    public String toString() {
        return new StringBuilder("ResponseClientPoi{setId=")
                .append(setId)
                .append("poiTiles=").append(poiTiles).append('}').toString();
    }

    public List<PoiTile> getPoiTiles() {
        return poiTiles;
    }

    public String getSetId() {
        return setId;
    }
}
