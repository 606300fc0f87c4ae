/*
 * Encodes a unique-limit group as "u", appending its count only when it differs from one, so a
 * count of 3 gives "u3".
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeGroupCommandClosure3 : (CRDTGroup.UniqueLimit<*>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.UniqueLimit<*>): JsonPrimitive? =
        JsonPrimitive(if (it.count == 1) "u" else "u${it.count}")
}
