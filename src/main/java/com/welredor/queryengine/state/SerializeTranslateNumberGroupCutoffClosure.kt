/*
 * Gives an unbounded group with numeric keys no cutoff value, always returning null instead of a
 * JSON primitive.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

import xi.NumericValue

internal object SerializeTranslateNumberGroupCutoffClosure : (CRDTGroup.Unbounded<NumericValue>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.Unbounded<NumericValue>): JsonPrimitive? = null
}
