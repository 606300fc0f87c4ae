package com.ad.core.streaming

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The DVR part of a stream's metadata: the buffer the stream can be played back from.
 */
@JsonClass(generateAdapter = true)
data class DvrMetadata(
    @Json(name = "buffer-info")
    val bufferInfo: DvrBufferInfo
)
