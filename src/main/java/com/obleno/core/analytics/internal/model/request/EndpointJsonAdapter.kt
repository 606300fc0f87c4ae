/*
 * Converts Endpoint to and from a JSON object that holds an address, nested user, demographic and
 * location objects, and a channel type. The nested objects go to the adapters Moshi returns for
 * their types, so this adapter handles only the outer keys. Only ChannelType is tracked in mask0.
 * When it was read, the public constructor is used; otherwise the cached default-arguments
 * constructor fills it in. ChannelType may be absent, but it may never be JSON null.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EndpointJsonAdapter(moshi: Moshi) : JsonAdapter<Endpoint>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Address",
        "User",
        "Demographic",
        "ChannelType",
        "Location"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "address")
    private val nullableEndpointUserAdapter: JsonAdapter<EndpointUser?> =
        moshi.adapter(EndpointUser::class.java, emptySet(), "user")
    private val nullableEndpointDemographicAdapter: JsonAdapter<EndpointDemographic?> =
        moshi.adapter(EndpointDemographic::class.java, emptySet(), "demographic")
    /**
     * This adapter is declared non-null, yet reading a JSON null can still return null. That is
     * why the channel type read below is followed by an explicit null check.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "channelType")
    private val nullableEndpointLocationAdapter: JsonAdapter<EndpointLocation?> =
        moshi.adapter(EndpointLocation::class.java, emptySet(), "location")

    @Volatile
    private var constructorRef: Constructor<Endpoint>? = null

    override fun fromJson(reader: JsonReader): Endpoint {
        reader.beginObject()
        // A cleared bit marks that the defaulted property was present in the JSON.
        var mask0 = -1
        var address: String? = null
        var user: EndpointUser? = null
        var demographic: EndpointDemographic? = null
        var channelType: String? = null
        var location: EndpointLocation? = null
        while (reader.hasNext()) {
            // Address, User, Demographic and Location never touch mask0, so an absent key just
            // leaves its local variable null.
            when (reader.selectName(options)) {
                0 -> {
                    address = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    user = nullableEndpointUserAdapter.fromJson(reader)
                }
                2 -> {
                    demographic = nullableEndpointDemographicAdapter.fromJson(reader)
                }
                3 -> {
                    // A JSON null for ChannelType fails with an error that names both the property
                    // and its JSON key, instead of falling back to the default.
                    channelType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("channelType", "ChannelType", reader)
                    // Clears bit 3, which is the position of the fourth constructor parameter.
                    // This happens only after a non-null value was read.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    location = nullableEndpointLocationAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bit 3 is the only bit ever cleared, so mask0 is either 0xfffffff7 (key present) or -1
        // (key absent). The cast below holds because channelType was given a non-null value
        // whenever bit 3 is clear.
        if (mask0 == 0xfffffff7.toInt()) {
            return Endpoint(
                address = address,
                user = user,
                demographic = demographic,
                channelType = channelType as String,
                location = location
            )
        } else {
            // The channel type was missing: the synthetic constructor applies its default.
            val localConstructor: Constructor<Endpoint> = this.constructorRef
                ?: Endpoint::class.java.getDeclaredConstructor(
                    String::class.java,
                    EndpointUser::class.java,
                    EndpointDemographic::class.java,
                    String::class.java,
                    EndpointLocation::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The argument order and types must match the lookup above exactly, ending with the
            // mask and a null marker.
            return localConstructor.newInstance(
                address,
                user,
                demographic,
                channelType,
                location,
                mask0,
                null
            )
        }
    }

    /**
     * channelType is always written as a string value; the other four properties are written
     * through nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value: Endpoint?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Address")
        nullableStringAdapter.toJson(writer, value.address)
        writer.name("User")
        nullableEndpointUserAdapter.toJson(writer, value.user)
        writer.name("Demographic")
        nullableEndpointDemographicAdapter.toJson(writer, value.demographic)
        writer.name("ChannelType")
        stringAdapter.toJson(writer, value.channelType)
        writer.name("Location")
        nullableEndpointLocationAdapter.toJson(writer, value.location)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Endpoint)"
}
