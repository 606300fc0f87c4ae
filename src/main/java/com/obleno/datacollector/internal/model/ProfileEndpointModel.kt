package com.obleno.datacollector.internal.model

import com.google.protobuf.MessageLite

/** The device profile sent to the "profile" endpoint; protoStructure is its proto form, when built. */
data class ProfileEndpointModel(
    val headerFields: HeaderFieldsModel,
    val packageName: String?,
    val appPackageVersion: String?,
    val btProfiles: List<String>?,
    val storage: StorageInfoModel?,
    val battery: BatteryModel?,
    val bluetooth: BluetoothModel?,
    val wifi: WifiModel?,
    val carrier: CarrierModel?,
    val locale: LocaleModel?,
    val screenBrightness: Double,
    val deviceId: String?,
    val audioOutputInfo: OutputModel?,
    val recordAudioAuthorization: Int,
    val model: String?,
    val manufacturer: String?,
    val board: String?,
    val brand: String?,
    val device: String?,
    val osVersion: String?,
    val sensors: List<SensorModel>?,
    @Transient val protoStructure: MessageLite? = null
)
