package com.welredor.queryengine.queries

import properties.CutoffBuilder

internal class PredicatesPropertyNotEqualLitRef_Closure(
    private val predicates: Predicates<Any>,
    private val propertyPath: List<String>,
    private val r: String
) : (CutoffBuilder<Any>?) -> Boolean {
    override fun invoke(p1: CutoffBuilder<Any>?): Boolean {
        // A null builder or missing property yields null, which differs from r, so this returns
        // true.
        return predicates.asString(p1?.property(propertyPath)) != r
    }
}
