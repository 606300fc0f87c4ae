package com.obleno.datacollector.internal.model

/** Wi-Fi connection state; state and ssid stay null when Wi-Fi is off. */
data class WifiModel(var connected: Boolean, var state: String? = null, var ssid: String? = null)
