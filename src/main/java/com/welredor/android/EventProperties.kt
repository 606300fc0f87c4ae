package com.welredor.android

/**
 * The properties of a tracked event: values are strings, numbers, booleans, lists or nested
 * EventProperties.
 */
class EventProperties private constructor(private val values: Map<String, Any?>) {
    /** The properties as plain maps and lists, as they are stored and sent. */
    fun toMap(): Map<String, Any?> = values.mapValues { (_, v) -> plain(v) }

    class Builder {
        private val values = LinkedHashMap<String, Any?>()

        fun with(key: String, value: Any?): Builder = apply { values[key] = value }

        fun build(): EventProperties = EventProperties(LinkedHashMap(values))
    }

    companion object {
        /** Placeholder the SDK server replaces with the ISP of the request's address. */
        @JvmStatic
        val ISP_INFO: String = "\$ip_isp_info"

        /** Placeholder the SDK server replaces with the place of the request's address. */
        @JvmStatic
        val GEO_INFO: String = "\$ip_geo_info"

        private fun plain(v: Any?): Any? =
            when (v) {
                is EventProperties -> v.toMap()
                is Collection<*> -> v.map { plain(it) }
                else -> v
            }
    }
}
