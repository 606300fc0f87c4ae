package tracking

/**
 * A RAD report waiting to be sent: its JSON body for [url], when it was made (seconds) and the ids
 * of the stored events it carries.
 */
data class TrackingRequest(
    val url: String,
    val timestampSec: Long,
    val json: String,
    val eventIds: MutableList<Int>
)
