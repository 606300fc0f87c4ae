/*
 * Reads and writes EventsBatch JSON objects. It hands the Endpoint value and each Events entry to
 * adapters taken from the Moshi instance, so every nested Event is parsed by whichever adapter
 * Moshi holds for Event.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "UnusedReceiverParameter", "UnusedParameter")
public class EventsBatchJsonAdapter(moshi: Moshi) : JsonAdapter<EventsBatch>(){
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EventsBatch").append(')')
    }

  private val options: JsonReader.Options = JsonReader.Options.of("Endpoint", "Events")

  private val endpointAdapter: JsonAdapter<Endpoint> = moshi.adapter(Endpoint::class.java, emptySet(),
      "endpoint")

  /**
   * Map keys stay strings and each value is parsed as a full Event, so one malformed event fails
   * the whole batch.
   */
  private val mapOfStringEventAdapter: JsonAdapter<Map<String, Event>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      Event::class.java), emptySet(), "events")

  /**
   * Unlike Event, this needs no mask or reflective constructor, because neither property has a
   * default.
   */
  public override fun fromJson(reader: JsonReader): EventsBatch {
      var endpoint: Endpoint? = null
      var events: Map<String, Event>? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(this.options)) {
          // An explicit null throws immediately; an absent key is caught by the missingProperty
          // checks after endObject.
          0 -> endpoint = this.endpointAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("endpoint", "Endpoint", reader)
          1 -> events = this.mapOfStringEventAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("events", "Events", reader)
          -1 -> {
            // Unknown keys are skipped, and a repeated key keeps the last value read.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return EventsBatch(
          endpoint = endpoint ?: throw Util.missingProperty("endpoint", "Endpoint", reader),
          events = events ?: throw Util.missingProperty("events", "Events", reader)
      )
    }

  public override fun toJson(writer: JsonWriter, value: EventsBatch?) {
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Both keys are always written, in the order Endpoint then Events.
      writer.beginObject()
      writer.name("Endpoint")
      this.endpointAdapter.toJson(writer, value.endpoint)
      writer.name("Events")
      this.mapOfStringEventAdapter.toJson(writer, value.events)
      writer.endObject()
    }
}
