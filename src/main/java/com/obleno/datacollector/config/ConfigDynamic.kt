package com.obleno.datacollector.config

/**
 * The dynamic (motion sensor) endpoint's remote config: samples per upload, a collect window of
 * collectDuration seconds every cycleInterval seconds, each sensor's rate in Hz (0 = off) and the
 * body format.
 */
data class ConfigDynamic(
    val enabled: Boolean = false,
    val maxUploadSamplesCount: Int = 500,
    val collectDuration: Double = 10.0,
    val cycleInterval: Double = 300.0,
    val accelerometer: Sensor = Sensor(),
    val gyroscope: Sensor = Sensor(),
    val dataFormat: DataFormatEnum = DataFormatEnum.JSON
) {
    data class Sensor(val frequency: Int = 0)
}
