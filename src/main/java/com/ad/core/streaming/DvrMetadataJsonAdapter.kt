/*
 * Reads and writes DvrMetadata as a JSON object holding one buffer-info key, whose value is parsed
 * and written by the adapter Moshi supplies for DvrBufferInfo. Unknown keys are skipped while
 * reading, and only buffer-info is written.
 */
package com.ad.core.streaming

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DvrMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<DvrMetadata>() {

    private val options: JsonReader.Options = JsonReader.Options.of("buffer-info")

    private val dvrBufferInfoAdapter: JsonAdapter<DvrBufferInfo> = moshi.adapter(
        DvrBufferInfo::class.java, emptySet(),
        "bufferInfo"
    )

    override fun fromJson(reader: JsonReader): DvrMetadata {
        reader.beginObject()

        var bufferInfo: DvrBufferInfo? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Errors thrown while parsing the nested object pass straight out; a literal null
                // here fails with an unexpected-null error.
                0 -> bufferInfo = dvrBufferInfoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "bufferInfo",
                        "buffer-info", reader
                    )
            }
        }
        reader.endObject()
        // A missing buffer-info key fails here, so {} is rejected while
        // {"buffer-info":{...},"other":1} is accepted.
        return DvrMetadata(
            bufferInfo = bufferInfo
                ?: throw Util.missingProperty(
                    "bufferInfo",
                    "buffer-info", reader
                )
        )
    }

    override fun toJson(writer: JsonWriter, value: DvrMetadata?) {
        // A null value throws; callers that need null output must wrap the adapter with
        // nullSafe().
        value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("buffer-info")
        dvrBufferInfoAdapter.toJson(writer, value.bufferInfo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DvrMetadata)"
}
