package settings

/**
 * Constants of the RAD podcast-event reporting.
 */
object CarrierUtils {
    /** Seconds after a session's start during which its session id is reused. */
    const val CONSTANT_FLUSH_INTERVAL: Long = 60 * 60L
}
