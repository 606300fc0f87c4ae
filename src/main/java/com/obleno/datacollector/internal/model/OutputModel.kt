package com.obleno.datacollector.internal.model

/** Music stream volume (0.0 to 1.0, -1.0 unknown) and whether a wired or USB headset is plugged. */
data class OutputModel(val systemVolume: Double, val plugged: Boolean)
