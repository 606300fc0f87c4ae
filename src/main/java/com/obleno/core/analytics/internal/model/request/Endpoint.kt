package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The device an analytics batch comes from, as the analytics service takes it.
 */
@JsonClass(generateAdapter = true)
data class Endpoint(
    @Json(name = "Address") val address: String? = null,
    @Json(name = "User") val user: EndpointUser? = null,
    @Json(name = "Demographic") val demographic: EndpointDemographic? = null,
    @Json(name = "ChannelType") val channelType: String = "GCM",
    @Json(name = "Location") val location: EndpointLocation? = null
)
