package com.welredor.queryengine.state

import model.StateContent
import values.CRDTStateValue

/**
 * The synced state of one query: a tree of CRDT nodes. Serialised with CRDTStateJson and parsed
 * back with CutoffBuilder.fromJson.
 */
data class CRDTState(val value: DefaultValues<CRDTStateValue>) {
    /** The unbounded group this state holds, if it holds one. */
    fun asUnbounded(): CRDTGroup.Unbounded<*>? =
        when (val content = value.value()?.content) {
            is StateContent.Groups -> content.value as? CRDTGroup.Unbounded<*>
            is StateContent.NumericGroups -> content.value as? CRDTGroup.Unbounded<*>
            else -> null
        }

    companion object {
        val empty = CRDTState(DefaultValues.Empty)

        fun serializer(): kotlinx.serialization.KSerializer<CRDTState> = CRDTStateSerializer
    }
}
