/*
 * Serializes each state of an unbounded string-keyed group with CRDTStateJson.serializeState,
 * keeping the original keys as the JSON object's field names.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject

internal object SerializeTranslateStringGroupGroupObjClosure : (CRDTGroup.Unbounded<String>) -> JsonObject {
    override fun invoke(it: CRDTGroup.Unbounded<String>) = JsonObject(
        it.states.mapValues { CRDTStateJson.serializeState(it.value) }
    )
}
