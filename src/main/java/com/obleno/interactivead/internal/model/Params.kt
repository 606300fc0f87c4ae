package com.obleno.interactivead.internal.model

/** The interaction method of an interactive ad and its parameters. */
data class MethodTypeData(val params: Any?)

/** Parameters every detector takes: how long it waits before it listens. */
open class DetectorParams(open val initialInactivityTimeInMillis: Long = 0L)

data class ShakeParams(val vibrate: Boolean = true, override val initialInactivityTimeInMillis: Long = 0L) : DetectorParams(initialInactivityTimeInMillis)

data class TapTapParams(val vibrate: Boolean = true, override val initialInactivityTimeInMillis: Long = 0L) : DetectorParams(initialInactivityTimeInMillis)

/** A keyword set of a speech detector, reported under its [id]. */
data class SpeechKeywords(val id: Int, val triggerKeyword: List<String>)

data class SpeechParams(
    val language: String? = null,
    val triggerKeyword: List<String>? = null,
    val multipleKeywords: List<SpeechKeywords>? = null,
    val silenceDuration: Long? = null,
    val silenceStartPosition: Long? = null,
    val extendableTimeInMillis: Long = 0L,
    val variableListening: Boolean = false,
    val vibrate: Boolean = true,
    override val initialInactivityTimeInMillis: Long = 0L
) : DetectorParams(initialInactivityTimeInMillis)
