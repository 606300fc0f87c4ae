package com.ad.core.podcast.internal.model

import com.squareup.moshi.JsonClass

/**
 * The podcast listening sessions kept for RAD reporting, one map per session.
 */
@JsonClass(generateAdapter = true)
data class RadAudioSessionModel(
    val audioSessions: MutableList<Map<String, Any>>
)
