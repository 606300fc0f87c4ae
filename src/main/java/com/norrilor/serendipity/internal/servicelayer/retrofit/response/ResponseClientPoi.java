package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;

import strings.StringBuilderUtils;

import json.JsonName;

import java.io.Serializable;
import java.util.List;

/**
 * Response body of the client geo point call: a set id plus the tiles returned for it.
 */
public class ResponseClientPoi implements Serializable {

    private static final long serialVersionUID = -5236370103931498835L;

    @JsonName("set_id")
    public String setId;
    @JsonName("tile_ids")
    public List<PoiTile> poiTiles;

    /**
     * No separator goes between the set id and "poiTiles=", so the two values run together in the
     * output.
     */
    @Override
    public String toString() {
        return StringBuilderUtils.appendList(new StringBuilder("ResponseClientPoi{setId=")
                .append(setId)
                .append("poiTiles="), poiTiles, '}');
    }

    public List<PoiTile> getPoiTiles() {
        return poiTiles;
    }

    public String getSetId() {
        return setId;
    }
}
