/*
 * Converts EndpointDemographic to and from a JSON object with seven capitalised string keys.
 * fromJson reads the keys in any order into local variables and clears one bit of mask0 for each
 * key it sees. When all seven keys were seen it calls the public constructor. Otherwise it passes
 * the values and the mask to Kotlin's default-arguments constructor, which it looks up by
 * reflection and caches in constructorRef. toJson writes the same seven keys in a fixed order.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EndpointDemographicJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointDemographic>() {
    /**
     * selectName returns indices in this order, so the branches in fromJson must stay in step with
     * it: "Make" is 0 and "PlatformVersion" is 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Make",
        "Model",
        "ModelVersion",
        "Timezone",
        "AppVersion",
        "Platform",
        "PlatformVersion"
    )
    /**
     * One adapter serves all seven properties because each of them is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "make")

    @Volatile
    private var constructorRef: Constructor<EndpointDemographic>? = null

    override fun fromJson(reader: JsonReader): EndpointDemographic {
        reader.beginObject()
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        var make: String? = null
        var model: String? = null
        var modelVersion: String? = null
        var timezone: String? = null
        var appVersion: String? = null
        var platform: String? = null
        var platformVersion: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null still clears the bit, so "Make": null gives null
                    // rather than the default. If a key is repeated, the last value wins and the
                    // bit is simply cleared again.
                    make = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    modelVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    timezone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    appVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    platform = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    platformVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 has the low seven bits clear, which means every key was present. For example,
        // if only Make and Timezone arrive, mask0 is 0xfffffff6. Bits 1, 2, 4, 5 and 6 stay set,
        // so Model, ModelVersion, AppVersion, Platform and PlatformVersion take their defaults.
        if (mask0 == 0xffffff80.toInt()) {
            return EndpointDemographic(
                make = make,
                model = model,
                modelVersion = modelVersion,
                timezone = timezone,
                appVersion = appVersion,
                platform = platform,
                platformVersion = platformVersion
            )
        } else {
            // Some properties were missing: the synthetic constructor applies their defaults.
            val localConstructor: Constructor<EndpointDemographic> = this.constructorRef
                ?: EndpointDemographic::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The arguments must match the parameter types looked up above: seven strings, then
            // the mask as the int, then null for the marker. Missing keys are passed as null, but
            // those values are ignored because their mask bits are still set.
            return localConstructor.newInstance(
                make,
                model,
                modelVersion,
                timezone,
                appVersion,
                platform,
                platformVersion,
                mask0,
                null
            )
        }
    }

    /**
     * Every key is written even when its value is null. Whether a null pair actually appears in
     * the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: EndpointDemographic?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Make")
        nullableStringAdapter.toJson(writer, value.make)
        writer.name("Model")
        nullableStringAdapter.toJson(writer, value.model)
        writer.name("ModelVersion")
        nullableStringAdapter.toJson(writer, value.modelVersion)
        writer.name("Timezone")
        nullableStringAdapter.toJson(writer, value.timezone)
        writer.name("AppVersion")
        nullableStringAdapter.toJson(writer, value.appVersion)
        writer.name("Platform")
        nullableStringAdapter.toJson(writer, value.platform)
        writer.name("PlatformVersion")
        nullableStringAdapter.toJson(writer, value.platformVersion)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EndpointDemographic)"
}
