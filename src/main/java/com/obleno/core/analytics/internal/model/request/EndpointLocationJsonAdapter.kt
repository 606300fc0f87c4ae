/*
 * Converts EndpointLocation to and from a JSON object with six capitalised keys. EndpointLocation
 * has only a no-argument constructor with mutable properties. So fromJson first collects each
 * key's value along with a flag saying it was seen, then builds the object and overwrites only the
 * flagged properties. That constructor queries the device location, so reading JSON can use the
 * location and geocoding services. Keys absent from the JSON therefore keep device-derived values
 * or null. toJson writes the same keys in alphabetical order.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EndpointLocationJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointLocation>() {
    /**
     * This list is alphabetical, which differs from the declaration order in EndpointLocation. The
     * indices 0 to 5 in fromJson follow this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "City",
        "Country",
        "Latitude",
        "Longitude",
        "PostalCode",
        "Region"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "city")
    /**
     * Uses the boxed Double type so that a JSON null reads as null instead of failing.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")

    override fun fromJson(reader: JsonReader): EndpointLocation {
        reader.beginObject()
        // The Set flags tell a key given as JSON null apart from an absent key. For example,
        // {"City": null} sets city to null even if geocoding found one, while {} keeps the
        // geocoded city.
        var city: String? = null
        var citySet = false
        var country: String? = null
        var countrySet = false
        var latitude: Double? = null
        var latitudeSet = false
        var longitude: Double? = null
        var longitudeSet = false
        var postalCode: String? = null
        var postalCodeSet = false
        var region: String? = null
        var regionSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    citySet = true
                }
                1 -> {
                    country = nullableStringAdapter.fromJson(reader)
                    countrySet = true
                }
                2 -> {
                    latitude = nullableDoubleAdapter.fromJson(reader)
                    latitudeSet = true
                }
                3 -> {
                    longitude = nullableDoubleAdapter.fromJson(reader)
                    longitudeSet = true
                }
                4 -> {
                    postalCode = nullableStringAdapter.fromJson(reader)
                    postalCodeSet = true
                }
                5 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    regionSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only properties present in the JSON replace the values set by the constructor.
        val result = EndpointLocation()
        result.city = if (citySet) city else result.city
        result.country = if (countrySet) country else result.country
        result.latitude = if (latitudeSet) latitude else result.latitude
        result.longitude = if (longitudeSet) longitude else result.longitude
        result.postalCode = if (postalCodeSet) postalCode else result.postalCode
        result.region = if (regionSet) region else result.region
        return result
    }

    /**
     * Null properties are handed to the writer like any other value, and its serializeNulls
     * setting decides whether they appear.
     */
    override fun toJson(writer: JsonWriter, value: EndpointLocation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("City")
        nullableStringAdapter.toJson(writer, value.city)
        writer.name("Country")
        nullableStringAdapter.toJson(writer, value.country)
        writer.name("Latitude")
        nullableDoubleAdapter.toJson(writer, value.latitude)
        writer.name("Longitude")
        nullableDoubleAdapter.toJson(writer, value.longitude)
        writer.name("PostalCode")
        nullableStringAdapter.toJson(writer, value.postalCode)
        writer.name("Region")
        nullableStringAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EndpointLocation)"
}
