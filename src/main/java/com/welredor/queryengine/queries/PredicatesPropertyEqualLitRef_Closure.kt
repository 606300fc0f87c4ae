package com.welredor.queryengine.queries

import properties.CutoffBuilder

internal class PredicatesPropertyEqualLitRef_Closure(
    private val predicates: Predicates<Any>,
    private val propertyPath: List<String>,
    private val r: String
) : (CutoffBuilder<Any>?) -> Boolean {
    override fun invoke(p1: CutoffBuilder<Any>?): Boolean {
        // A null builder or missing property gives a null string, which never equals the non-null
        // r.
        return predicates.asString(p1?.property(propertyPath)) == r
    }
}
