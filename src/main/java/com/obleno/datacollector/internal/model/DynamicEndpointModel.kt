package com.obleno.datacollector.internal.model

import com.google.protobuf.MessageLite

/** A batch of motion samples sent to the "dynamic" endpoint; protoStructure is its proto form, when built. */
data class DynamicEndpointModel(
    val headerFields: HeaderFieldsModel,
    val lastUploadTime: Long,
    val accelerometerData: List<SensorDataModel>,
    val gyroscopeData: List<SensorDataModel>,
    @Transient val protoStructure: MessageLite? = null
)
