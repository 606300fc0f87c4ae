/*
 * Emits the windowed group's string key as a JSON string, using an empty string when the key is
 * null.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeTranslateStringGroupCutoffClosure2 : (CRDTGroup.Windowed<String>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.Windowed<String>): JsonPrimitive? = JsonPrimitive(it.key ?: "")
}
