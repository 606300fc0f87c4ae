package com.obleno.datacollector.internal.model

import com.google.protobuf.MessageLite

/** The device state sent to the "polling" endpoint; protoStructure is its proto form, when built. */
data class PollingEndpointModel(
    val headerFields: HeaderFieldsModel,
    val wifiInfo: WifiModel?,
    val recordAudioInfo: Int,
    val audioOutputInfo: OutputModel?,
    val batteryInfo: BatteryModel?,
    val bluetoothInfo: BluetoothModel?,
    val currentAdInformation: AdInfoModel?,
    val screenBrightness: Double,
    val currentUiMode: Int?,
    val currentAudioSessionRoute: AudioSessionModel?,
    val transitions: List<Map<String, Any?>>?,
    val oblenoPermissions: String?,
    @Transient val protoStructure: MessageLite? = null
)
