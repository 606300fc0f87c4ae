package com.obleno.datacollector.internal.model

/** Battery charge (0.0 to 1.0, -1.0 unknown), plug type and charging state. */
data class BatteryModel(val level: Double, val plugged: String, val charging: Boolean)
