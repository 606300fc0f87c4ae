/*
 * Builds a JSON object from an unbounded numeric group's states, naming each field by the key's
 * number as text and serializing each value with CRDTStateJson.serializeState.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject

import xi.NumericValue

internal object SerializeTranslateNumberGroupGroupObjClosure : (CRDTGroup.Unbounded<NumericValue>) -> JsonObject {
    override fun invoke(it: CRDTGroup.Unbounded<NumericValue>) = JsonObject(
        it.states.map { (key, value) -> key.number.toString() to CRDTStateJson.serializeState(value) }.toMap()
    )
}
