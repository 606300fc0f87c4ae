/*
 * Gives an unbounded group with string keys no cutoff, returning null for every input.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeTranslateStringGroupCutoffClosure : (CRDTGroup.Unbounded<String>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.Unbounded<String>): JsonPrimitive? = null
}
