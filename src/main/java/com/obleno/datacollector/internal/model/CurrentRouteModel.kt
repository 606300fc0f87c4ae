package com.obleno.datacollector.internal.model

/** The current audio route: its output and input devices. */
data class CurrentRouteModel(val outputs: List<AudioDeviceModel>?, val inputs: List<AudioDeviceModel>?)
