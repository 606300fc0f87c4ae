package com.obleno.datacollector.config

/** The polling endpoint's remote config: upload intervals in seconds (outside / inside ad breaks) and body format. */
data class ConfigPolling(
    val enabled: Boolean,
    val uploadInterval: Double,
    val adBreakInterval: Double,
    val dataFormat: DataFormatEnum
)
