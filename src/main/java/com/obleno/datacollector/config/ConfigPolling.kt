package com.obleno.datacollector.config

/** The polling endpoint's remote config: upload intervals in seconds (outside / inside ad breaks) and body format. */
data class ConfigPolling(
    val enabled: Boolean = false,
    val uploadInterval: Double = 300.0,
    val adBreakInterval: Double = 30.0,
    val dataFormat: DataFormatEnum = DataFormatEnum.JSON
)
