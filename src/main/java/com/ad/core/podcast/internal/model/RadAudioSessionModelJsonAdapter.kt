/*
 * Converts RadAudioSessionModel to and from a JSON object whose only recognised key is
 * audioSessions, a list of string-keyed maps handled by a list adapter obtained from Moshi.
 * Reading walks the object once, keeps the last audioSessions value and skips every other key,
 * while writing emits just that one key.
 */
package com.ad.core.podcast.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RadAudioSessionModelJsonAdapter(moshi: Moshi) : JsonAdapter<RadAudioSessionModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("audioSessions")
    private val mutableListOfMapOfStringAnyAdapter: JsonAdapter<MutableList<Map<String, Any>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(), "audioSessions")

    override fun fromJson(reader: JsonReader): RadAudioSessionModel {
        reader.beginObject()
        var mutableListOfMapOfStringAny: MutableList<Map<String, Any>>? = null
        while (reader.hasNext()) {
            // selectName gives -1 for any key not in options, so
            // {"audioSessions":[{"id":1}],"x":2} reads one map and drops x; a repeated
            // audioSessions key overwrites the earlier list.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> mutableListOfMapOfStringAny = (mutableListOfMapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioSessions", "audioSessions", reader))
            }
        }
        reader.endObject()
        // An object lacking audioSessions fails here, after endObject, with a missing-property
        // error rather than yielding an empty list.
        return RadAudioSessionModel(mutableListOfMapOfStringAny ?: throw Util.missingProperty("audioSessions", "audioSessions", reader))
    }

    override fun toJson(writer: JsonWriter, value: RadAudioSessionModel?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("audioSessions")
        mutableListOfMapOfStringAnyAdapter.toJson(writer, value.audioSessions)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RadAudioSessionModel)"
}
