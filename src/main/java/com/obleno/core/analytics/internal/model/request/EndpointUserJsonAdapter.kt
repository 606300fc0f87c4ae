/*
 * Converts EndpointUser to and from a JSON object with a single required "UserId" string. fromJson
 * skips any other keys. It fails if UserId is JSON null and fails again if the key never appeared,
 * so every object it returns has a non-null userId.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EndpointUserJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointUser>() {
    private val options: JsonReader.Options = JsonReader.Options.of("UserId")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    override fun fromJson(reader: JsonReader): EndpointUser {
        reader.beginObject()
        var userId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the UserId key is repeated, each value overwrites the previous one and
                    // the last one wins.
                    userId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "UserId", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // userId can be null here only when the key was absent, because a JSON null has already
        // thrown above.
        return EndpointUser(
            userId = userId ?: throw Util.missingProperty("userId", "UserId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EndpointUser?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("UserId")
        stringAdapter.toJson(writer, value.userId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EndpointUser)"
}
