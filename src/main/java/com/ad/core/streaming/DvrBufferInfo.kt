/*
 * JSON shape of DVR buffer bounds; maxBufferSize travels under the key max-buffer-size.
 */
package com.ad.core.streaming

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class DvrBufferInfo(
    @Json(name = "max-buffer-size")
    val maxBufferSize: Long,

    val start: Long,

    val latest: Long
)
