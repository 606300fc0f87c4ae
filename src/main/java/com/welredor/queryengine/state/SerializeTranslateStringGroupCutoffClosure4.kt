/*
 * Emits the count-limit group's string limit as a JSON string, using an empty string when the
 * limit is null.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeTranslateStringGroupCutoffClosure4 : (CRDTGroup.CountLimit<String>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.CountLimit<String>): JsonPrimitive? = JsonPrimitive(it.limit ?: "")
}
