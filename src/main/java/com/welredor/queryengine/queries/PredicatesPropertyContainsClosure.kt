package com.welredor.queryengine.queries

import properties.CutoffBuilder

internal class PredicatesPropertyContainsClosure(
    private val propertyPath: List<String>,
    private val predicates: Predicates<*>,
    private val compare: (Any?) -> Boolean
) : (CutoffBuilder<Any>?) -> Boolean {
    override fun invoke(b: CutoffBuilder<Any>?): Boolean {
        val property = b?.property(propertyPath)

        // No builder or no property gives false before compare is ever applied; otherwise any
        // single matching element is enough.
        return if (b == null) false
        else if (property == null) false
        else predicates.anyMatch(property, compare)
    }
}
