package tracking

/**
 * A RAD event of an episode's timeline: when it falls ([timeSec], and [name], the "eventTime" as the
 * RAD document gives it), the source it came from and its own fields. [data] holds the session
 * fields of the RAD document it belongs to.
 */
class TimedEvent(
    val timeSec: Double,
    val name: String,
    val source: String,
    attributes: Map<*, *>
) {
    val params: Map<String, String> = attributes.entries.associate { it.key.toString() to it.value.toString() }

    var data: Map<String, Any> = emptyMap()
}
