/*
 * Reads and writes DvrBufferInfo as a JSON object with keys max-buffer-size, start and latest, all
 * parsed through one Moshi adapter for primitive long. fromJson fills three nullable locals in any
 * key order, then builds the object only if every one was seen; toJson writes the keys in a fixed
 * order.
 */
package com.ad.core.streaming

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DvrBufferInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DvrBufferInfo>() {

    /**
     * Option indexes 0, 1 and 2 match the when branches in fromJson, so reordering these names
     * means reordering those branches too.
     */
    private val options = JsonReader.Options.of(
        "max-buffer-size",
        "start",
        "latest"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        kotlin.Long::class.javaPrimitiveType!!, emptySet(),
        "maxBufferSize"
    )

    override fun fromJson(reader: JsonReader): DvrBufferInfo {
        reader.beginObject()

        var maxBufferSize: Long? = null
        var start: Long? = null
        var latest: Long? = null
        while (reader.hasNext()) {
            // Example: {"latest":9,"start":3,"max-buffer-size":60,"extra":true} gives
            // DvrBufferInfo(60, 3, 9); extra is skipped and a duplicated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once, with both the Kotlin property and the JSON
                // key named in the error.
                0 -> maxBufferSize = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "maxBufferSize",
                        "max-buffer-size", reader
                    )
                1 -> start = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "start",
                        "start", reader
                    )
                2 -> latest = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "latest",
                        "latest", reader
                    )
            }
        }
        reader.endObject()
        // A key absent from the object fails here with a missing-property error; no default value
        // is filled in.
        return DvrBufferInfo(
            maxBufferSize = maxBufferSize
                ?: throw Util.missingProperty(
                    "maxBufferSize",
                    "max-buffer-size", reader
                ),
            start = start
                ?: throw Util.missingProperty(
                    "start",
                    "start", reader
                ),
            latest = latest
                ?: throw Util.missingProperty(
                    "latest",
                    "latest", reader
                )
        )
    }

    override fun toJson(writer: JsonWriter, value: DvrBufferInfo?) {
        value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("max-buffer-size")
        longAdapter.toJson(writer, value.maxBufferSize)
        writer.name("start")
        longAdapter.toJson(writer, value.start)
        writer.name("latest")
        longAdapter.toJson(writer, value.latest)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DvrBufferInfo)"
}
