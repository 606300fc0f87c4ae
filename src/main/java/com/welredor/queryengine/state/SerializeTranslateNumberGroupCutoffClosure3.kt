/*
 * Emits the unique-limit group's limit as a JSON number; a null limit makes JsonPrimitive yield
 * JSON null, not a Kotlin null.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

import xi.NumericValue

internal object SerializeTranslateNumberGroupCutoffClosure3 : (CRDTGroup.UniqueLimit<NumericValue>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.UniqueLimit<NumericValue>): JsonPrimitive? = JsonPrimitive(it.limit?.number)
}
