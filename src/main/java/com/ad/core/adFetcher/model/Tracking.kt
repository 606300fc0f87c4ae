/*
 * Models a tracking entry whose event and offset strings are turned into typed values on demand.
 * eventType() matches the event against each EventType's toStringValue() spelling, ignoring case,
 * so a null or unmatched event gives null rather than UNKNOWN. offsetType() wraps the parsed
 * offset in a Time or Percent subclass of OffsetType. Nothing is cached, so both methods re-read
 * the current var fields on every call.
 */
package com.ad.core.adFetcher.model

import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.ad.core.utils.common.extension.parseToPercentInDouble

data class Tracking @JvmOverloads constructor(
        var value: String = "",
        var event: String? = null,
        var offset: String? = null,
        override var xmlString: String? = null
) : VastDataClassInterface {

    fun eventType(): EventType? {
        return event?.let {
            // Scans all 26 constants, and the first match wins. For example, "FIRSTQUARTILE"
            // matches FIRST_QUARTILE through "firstQuartile", but "first_quartile" matches
            // nothing.
            EventType.values().find { type ->
                type.toStringValue().equals(it, ignoreCase = true)
            }
        }
    }

    // The offset is read as a duration first, then as a percentage.
    fun offsetType(): OffsetType? {
        return offset?.let {
            val duration = it.parseToDurationInDouble()
            // This return leaves offsetType itself, so a non-null duration skips the percent parse
            // even if that parse would also succeed.
            duration?.let {
                return OffsetType.Time(duration)
            }
            // Runs only when the duration parse gave null, and a null here makes offsetType return
            // null.
            return it.parseToPercentInDouble()?.let { p -> OffsetType.Percent(p) }
        }
    }

    enum class EventType {
        UNKNOWN,
        MUTE,
        UNMUTE,
        PAUSE,
        RESUME,
        REWIND,
        SKIP,
        PLAYER_EXPAND,
        PLAYER_COLLAPSE,
        NOT_USED,
        LOADED,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        PROGRESS,
        CLOSE_LINEAR,
        CREATIVE_VIEW,
        ACCEPT_INVITATION,
        AD_EXPAND,
        AD_COLLAPSE,
        MINIMIZE,
        CLOSE,
        OVERLAY_VIEW_DURATION,
        OTHER_AD_INTERACTION;

        /**
         * Gives the camelCase spellings that eventType compares against. The when must cover every
         * constant, so each new constant needs a string here.
         */
        fun toStringValue(): String {
            return when (this) {
                UNKNOWN -> "unknown"
                MUTE -> "mute"
                UNMUTE -> "unmute"
                PAUSE -> "pause"
                RESUME -> "resume"
                REWIND -> "rewind"
                SKIP -> "skip"
                PLAYER_EXPAND -> "playerExpand"
                PLAYER_COLLAPSE -> "playerCollapse"
                NOT_USED -> "notUsed"
                LOADED -> "loaded"
                START -> "start"
                FIRST_QUARTILE -> "firstQuartile"
                MIDPOINT -> "midpoint"
                THIRD_QUARTILE -> "thirdQuartile"
                COMPLETE -> "complete"
                PROGRESS -> "progress"
                CLOSE_LINEAR -> "closeLinear"
                CREATIVE_VIEW -> "creativeView"
                ACCEPT_INVITATION -> "acceptInvitation"
                AD_EXPAND -> "adExpand"
                AD_COLLAPSE -> "adCollapse"
                MINIMIZE -> "minimize"
                CLOSE -> "close"
                OVERLAY_VIEW_DURATION -> "overlayViewDuration"
                OTHER_AD_INTERACTION -> "otherAdInteraction"
            }
        }
    }

    /**
     * Both subclasses expose the same Double value, so callers can tell a duration from a
     * percentage only by its subclass.
     */
    sealed class OffsetType(var value: Double) {
        class Time(value: Double) : OffsetType(value)
        class Percent(value: Double) : OffsetType(value)
    }

    enum class MetricType(val rawValue: String) {
        LINEAR_AD_METRIC("linear"),
        NONLINEAR_AD_METRIC("nonLinear"),
        COMPANION_AD_METRIC("companion")
    }
}
