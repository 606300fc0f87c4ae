package com.norrilor.serendipity.internal.servicelayer;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDefaultSocioeconomic;

import java.io.Serializable;
import java.util.Map;

/**
 * Reply of the postcode lookup: the socio-economic definition of each full postcode in the
 * looked-up sector.
 */
public class ResponsePostcode implements Serializable {

    private static final long serialVersionUID = -3871920437012267195L;

    @SerializedName("postcodes")
    public Map<String, ResponseDefaultSocioeconomic> postcodes;

    public Map<String, ResponseDefaultSocioeconomic> getPostcodes() {
        return postcodes;
    }

    @Override
    public String toString() {
        return "ResponsePostcode{postcodes=" + postcodes + '}';
    }
}
