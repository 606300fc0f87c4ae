package com.obleno.datacollector.internal.model

/** One audio input or output device of the current route. */
data class AudioDeviceModel(val name: String?, val type: String?, val encodingFormat: String?)
