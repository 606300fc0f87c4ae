package model

import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.DefaultValues
import xi.NumericValue

/**
 * What a CRDT state node holds: a list of numbers combined by operations, or a group of nested
 * states keyed by number or by string.
 */
sealed class StateContent {
    abstract fun isEmpty(): Boolean

    /** Drops what holds nothing: trailing empty elements, or empty nested states. */
    abstract fun clean(): StateContent

    data class Ops(val value: List<DefaultValues<NumericValue>>) : StateContent() {
        override fun isEmpty(): Boolean = value.all { it is DefaultValues.Empty }
        override fun clean(): StateContent = Ops(value.dropLastWhile { it is DefaultValues.Empty })
    }

    data class NumericGroups(val value: CRDTGroup<NumericValue>) : StateContent() {
        override fun isEmpty(): Boolean = value.isEmpty()
        override fun clean(): StateContent = NumericGroups(value.clean())
    }

    data class Groups(val value: CRDTGroup<String>) : StateContent() {
        override fun isEmpty(): Boolean = value.isEmpty()
        override fun clean(): StateContent = Groups(value.clean())
    }
}
