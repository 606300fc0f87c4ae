/*
 * Maps every windowed group to the fixed command primitive "w", whatever the group contains.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeGroupCommandClosure2 : (CRDTGroup.Windowed<*>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.Windowed<*>): JsonPrimitive? = JsonPrimitive("w")
}
