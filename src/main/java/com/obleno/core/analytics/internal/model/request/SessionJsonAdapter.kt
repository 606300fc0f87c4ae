/*
 * Converts Session to and from JSON with the same scheme as the Event adapter. Id is required, and
 * a bit mask records which optional keys were read. When all of them were present the primary
 * constructor is called directly; otherwise a cached reflective defaults constructor is used.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "UnusedReceiverParameter", "UnusedParameter")
public class SessionJsonAdapter(moshi: Moshi) : JsonAdapter<Session>(){
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Session").append(')')
    }

  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Duration",
      "StartTimestamp", "StopTimestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Uses the boxed Long type so the adapter can return null for a JSON null Duration; a
   * non-integral number fails to read as a Long.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "duration")

  /**
   * Shared by StartTimestamp and StopTimestamp.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "startTimestamp")

  @Volatile
  private var constructorRef: Constructor<Session>? = null

  public override fun fromJson(reader: JsonReader): Session {
      // Bit i matches options index i; Id sits at bit 0, which is never cleared.
      var mask0 = -1
      var id: String? = null
      var duration: Long? = null
      var startTimestamp: String? = null
      var stopTimestamp: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(this.options)) {
          0 -> id = this.stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("id", "Id", reader)
          1 -> {
            duration = this.nullableLongAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 1).inv()
          }
          2 -> {
            startTimestamp = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 2).inv()
          }
          3 -> {
            stopTimestamp = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 3).inv()
          }
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Every optional field was present: call the primary constructor directly.
      if (mask0 == 0xfffffff1.toInt()) {
        return Session(
          id = id ?: throw Util.missingProperty("id", "Id", reader),
          duration = duration,
          startTimestamp = startTimestamp,
          stopTimestamp = stopTimestamp
        )
      }
      // Looked up once per adapter instance; the trailing int and marker parameters select
      // Kotlin's defaults constructor over the primary one.
      val localConstructor: Constructor<Session> = this.constructorRef ?:
          Session::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 is passed as it is, so each optional key that never appeared receives its declared
      // default of null.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "Id", reader),
          duration,
          startTimestamp,
          stopTimestamp,
          mask0,
          null
      )
    }

  public override fun toJson(writer: JsonWriter, value: Session?) {
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("Id")
      this.stringAdapter.toJson(writer, value.id)
      writer.name("Duration")
      // Duration is written as a JSON number, or through nullValue when it is absent.
      this.nullableLongAdapter.toJson(writer, value.duration)
      writer.name("StartTimestamp")
      this.nullableStringAdapter.toJson(writer, value.startTimestamp)
      writer.name("StopTimestamp")
      this.nullableStringAdapter.toJson(writer, value.stopTimestamp)
      writer.endObject()
    }
}
