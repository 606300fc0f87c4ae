package com.obleno.datacollector.internal.model

/** One motion sensor sample: the three axis values, the event time, whether the app was in the background, and its accuracy. */
data class SensorDataModel(val x: Double, val y: Double, val z: Double, val ts: Long, val isBackground: Boolean, val accuracy: Int)
