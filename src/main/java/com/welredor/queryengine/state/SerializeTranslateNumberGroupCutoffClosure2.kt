/*
 * Emits the windowed group's key as a JSON number; a null key makes JsonPrimitive yield JSON null,
 * not a Kotlin null.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

import xi.NumericValue

internal object SerializeTranslateNumberGroupCutoffClosure2 : (CRDTGroup.Windowed<NumericValue>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.Windowed<NumericValue>): JsonPrimitive? = JsonPrimitive(it.key?.number)
}
