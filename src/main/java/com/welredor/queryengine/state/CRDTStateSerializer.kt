package com.welredor.queryengine.state

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/** CRDT states in their JSON form: written by CRDTStateJson, read by CutoffBuilder (the parser). */
internal object CRDTStateSerializer : KSerializer<CRDTState> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.welredor.queryengine.state.CRDTState")

    override fun serialize(encoder: Encoder, value: CRDTState) =
        (encoder as JsonEncoder).encodeJsonElement(CRDTStateJson.serializeState(value))

    override fun deserialize(decoder: Decoder): CRDTState =
        CutoffBuilder.fromJson((decoder as JsonDecoder).decodeJsonElement())
}
