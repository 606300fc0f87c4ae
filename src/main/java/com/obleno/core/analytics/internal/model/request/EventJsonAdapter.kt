/*
 * Converts Event to and from JSON objects. Reading collects each known key into a local and
 * records in a bit mask which optional keys appeared. It then builds the Event through the primary
 * constructor, or through Kotlin's synthetic defaults constructor, which it looks up once by
 * reflection and caches. Writing emits every key in a fixed order through per-type adapters that
 * the constructor obtains from the Moshi instance.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "UnusedReceiverParameter", "UnusedParameter")
public class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>(){
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Event").append(')')
    }

  /**
   * Each name's index here is both its case number in fromJson and its bit number in mask0, so
   * reordering the names means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("EventType", "Attributes",
      "Metrics", "Timestamp", "ClientSdkVersion", "AppPackageName", "AppTitle", "AppVersionCode",
      "SdkName", "Session")

  /**
   * Shared by EventType and Timestamp, which both reject a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventType")

  /**
   * Used for both Attributes and Metrics; values typed Any come back as Moshi's generic JSON
   * types, so a JSON number becomes a Double.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(
      MutableMap::class.java, String::class.java, Any::class.java),
      emptySet(), "attributes")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "clientSdkVersion")

  private val nullableSessionAdapter: JsonAdapter<Session?> = moshi.adapter(Session::class.java,
      emptySet(), "session")

  /**
   * Caches the reflective defaults constructor after its first lookup; being volatile, a reference
   * stored by one thread is seen by others, and concurrent first calls at worst repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Event>? = null

  public override fun fromJson(reader: JsonReader): Event {
      // All bits start set, and each optional key that is read clears its bit, so a bit still set
      // later tells the defaults constructor to use that parameter's default.
      var mask0 = -1
      var eventType: String? = null
      var attributes: Map<String, Any>? = null
      var metrics: Map<String, Any>? = null
      var timestamp: String? = null
      var clientSdkVersion: String? = null
      var appPackageName: String? = null
      var appTitle: String? = null
      var appVersionCode: String? = null
      var sdkName: String? = null
      var session: Session? = null
      reader.beginObject()
      while (reader.hasNext()) {
        // A repeated key overwrites the value read earlier.
        when (reader.selectName(this.options)) {
          // A JSON null for a required key fails here, while a key that never appears fails only
          // after the object ends.
          0 -> eventType = this.stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("eventType", "EventType", reader)
          1 -> {
            attributes = this.nullableMapOfStringAnyAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 1).inv()
          }
          2 -> {
            metrics = this.nullableMapOfStringAnyAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 2).inv()
          }
          3 -> timestamp = this.stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("timestamp", "Timestamp", reader)
          4 -> {
            clientSdkVersion = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 4).inv()
          }
          5 -> {
            appPackageName = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 5).inv()
          }
          6 -> {
            appTitle = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 6).inv()
          }
          7 -> {
            appVersionCode = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 7).inv()
          }
          8 -> {
            sdkName = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 8).inv()
          }
          9 -> {
            session = this.nullableSessionAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 9).inv()
          }
          -1 -> {
            // Names outside options are skipped together with their values, so unknown keys are
            // ignored rather than rejected.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Every optional field was present: call the primary constructor directly.
      if (mask0 == 0xfffffc09.toInt()) {
        return Event(
          eventType = eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
          attributes = attributes,
          metrics = metrics,
          timestamp = timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
          clientSdkVersion = clientSdkVersion,
          appPackageName = appPackageName,
          appTitle = appTitle,
          appVersionCode = appVersionCode,
          sdkName = sdkName,
          session = session
        )
      }
      // The parameter types mirror the primary constructor, followed by the int mask and the
      // marker type that Kotlin appends to its defaults constructor.
      val localConstructor: Constructor<Event> = this.constructorRef ?:
          Event::class.java.getDeclaredConstructor(String::class.java, Map::class.java, Map::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Session::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker slot; required values are still checked here, so a
      // missing key throws before reflection runs.
      return localConstructor.newInstance(
          eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
          attributes,
          metrics,
          timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
          clientSdkVersion,
          appPackageName,
          appTitle,
          appVersionCode,
          sdkName,
          session,
          mask0,
          null
      )
    }

  public override fun toJson(writer: JsonWriter, value: Event?) {
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Every key is written even when its value is null; nullable adapters then call nullValue,
      // and whether such a key appears depends on the writer's serializeNulls setting.
      writer.beginObject()
      writer.name("EventType")
      this.stringAdapter.toJson(writer, value.eventType)
      writer.name("Attributes")
      this.nullableMapOfStringAnyAdapter.toJson(writer, value.attributes)
      writer.name("Metrics")
      this.nullableMapOfStringAnyAdapter.toJson(writer, value.metrics)
      writer.name("Timestamp")
      this.stringAdapter.toJson(writer, value.timestamp)
      writer.name("ClientSdkVersion")
      this.nullableStringAdapter.toJson(writer, value.clientSdkVersion)
      writer.name("AppPackageName")
      this.nullableStringAdapter.toJson(writer, value.appPackageName)
      writer.name("AppTitle")
      this.nullableStringAdapter.toJson(writer, value.appTitle)
      writer.name("AppVersionCode")
      this.nullableStringAdapter.toJson(writer, value.appVersionCode)
      writer.name("SdkName")
      this.nullableStringAdapter.toJson(writer, value.sdkName)
      writer.name("Session")
      this.nullableSessionAdapter.toJson(writer, value.session)
      writer.endObject()
    }
}
