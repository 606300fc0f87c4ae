package com.obleno.common.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The adapter Moshi looks up for AnalyticsEvent (@JsonClass(generateAdapter = true)): keys are the
 * property names; id, category and params are required, level defaults to INFO.
 */
@Suppress("unused")
public class AnalyticsEventJsonAdapter(moshi: Moshi) : JsonAdapter<AnalyticsEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "category", "level",
      "params", "customParams")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)

  private val levelAdapter: JsonAdapter<AnalyticsCollector.Level> =
      moshi.adapter(AnalyticsCollector.Level::class.java)

  private val mapAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

  public override fun toString(): String = "GeneratedJsonAdapter(AnalyticsEvent)"

  public override fun fromJson(reader: JsonReader): AnalyticsEvent {
    var id: String? = null
    var category: String? = null
    var level: AnalyticsCollector.Level? = null
    var params: Map<String, Any?>? = null
    var customParams: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category", "category", reader)
        2 -> level = levelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
        3 -> params = mapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params", "params", reader)
        4 -> customParams = mapAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AnalyticsEvent(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      category = category ?: throw Util.missingProperty("category", "category", reader),
      level = level ?: AnalyticsCollector.Level.INFO,
      params = params ?: throw Util.missingProperty("params", "params", reader),
      customParams = customParams
    )
  }

  public override fun toJson(writer: JsonWriter, value: AnalyticsEvent?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("category")
    stringAdapter.toJson(writer, value.category)
    writer.name("level")
    levelAdapter.toJson(writer, value.level)
    writer.name("params")
    mapAdapter.toJson(writer, value.params)
    writer.name("customParams")
    mapAdapter.toJson(writer, value.customParams)
    writer.endObject()
  }
}
