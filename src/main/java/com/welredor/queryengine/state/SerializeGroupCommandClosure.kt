/*
 * Maps any unbounded group to no command primitive, returning null whatever the group holds.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonPrimitive

internal object SerializeGroupCommandClosure : (CRDTGroup.Unbounded<*>) -> JsonPrimitive? {
    override fun invoke(it: CRDTGroup.Unbounded<*>): JsonPrimitive? = null
}
