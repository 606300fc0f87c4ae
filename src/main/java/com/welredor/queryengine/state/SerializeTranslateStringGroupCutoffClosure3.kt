/*
 * Emits the unique-limit group's string limit as a JSON string, using an empty string when the
 * limit is null.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeTranslateStringGroupCutoffClosure3 : (CRDTGroup.UniqueLimit<String>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.UniqueLimit<String>): JsonPrimitive? = JsonPrimitive(it.limit ?: "")
}
