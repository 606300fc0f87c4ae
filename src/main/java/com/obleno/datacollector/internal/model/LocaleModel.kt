package com.obleno.datacollector.internal.model

/** The device locale and time zone. */
data class LocaleModel(
    val language: String?,
    val region: String?,
    val country: String?,
    val countryCode: String?,
    val daylightOffset: Int,
    val gmtTimeZone: String?
)
