package com.obleno.datacollector.internal.model

/** A bonded Bluetooth device; connected and profile are filled in once a profile proxy answers. */
data class BluetoothDeviceModel(
    val name: String,
    val address: String,
    var profile: String?,
    val deviceClass: String?,
    var connected: Boolean
)
