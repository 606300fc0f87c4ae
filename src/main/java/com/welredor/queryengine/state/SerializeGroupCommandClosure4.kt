/*
 * Encodes a count-limit group as "x", appending its count unless it is one, so a count of 2 gives
 * "x2".
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeGroupCommandClosure4 : (CRDTGroup.CountLimit<*>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.CountLimit<*>): JsonPrimitive? =
        JsonPrimitive(if (it.count == 1) "x" else "x${it.count}")
}
