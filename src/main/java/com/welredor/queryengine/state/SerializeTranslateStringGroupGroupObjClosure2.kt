/*
 * Serializes each entry of a windowed string-keyed group with CRDTStateJson.serializeState,
 * keeping the original keys as field names.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject

internal object SerializeTranslateStringGroupGroupObjClosure2 : (CRDTGroup.Windowed<String>) -> JsonObject {
    override fun invoke(it: CRDTGroup.Windowed<String>) = JsonObject(
        it.group.mapValues { CRDTStateJson.serializeState(it.value) }
    )
}
