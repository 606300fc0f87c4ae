package com.obleno.datacollector.internal.model

/** The Bluetooth adapter state, its name, whether an audio profile is connected, and the bonded devices. */
data class BluetoothModel(
    val state: String,
    val name: String?,
    val audioConnectedManually: Boolean?,
    val devices: List<BluetoothDeviceModel>?
)
