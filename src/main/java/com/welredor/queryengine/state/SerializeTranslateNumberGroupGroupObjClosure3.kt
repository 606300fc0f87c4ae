/*
 * Builds a JSON object from a unique-limit numeric group, naming each field by the key's number as
 * text and serializing each value with CRDTStateJson.serializeState.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject

import xi.NumericValue

internal object SerializeTranslateNumberGroupGroupObjClosure3 : (CRDTGroup.UniqueLimit<NumericValue>) -> JsonObject {
    override fun invoke(it: CRDTGroup.UniqueLimit<NumericValue>) = JsonObject(
        it.group.map { (key, value) -> key.number.toString() to CRDTStateJson.serializeState(value) }.toMap()
    )
}
