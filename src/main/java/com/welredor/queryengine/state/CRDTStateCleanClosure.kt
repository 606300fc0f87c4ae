package com.welredor.queryengine.state

import values.CRDTStateValue

/**
 * Cleans one node of an unbounded group; a node left with empty content and no commands becomes
 * Empty.
 */
internal object CRDTStateCleanClosure : (CRDTStateValue) -> DefaultValues<CRDTStateValue> {
    override fun invoke(it: CRDTStateValue): DefaultValues<CRDTStateValue> {
        val content = it.content.clean()
        return if (content.isEmpty() && it.commands == null) {
            DefaultValues.Empty
        } else {
            DefaultValues.Success(CRDTStateValue(it.commands, content))
        }
    }
}
