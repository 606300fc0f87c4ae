/*
 * Reads the property at a path from a possibly null object and tests whether its string form
 * equals r.
 */
package com.welredor.queryengine.queries

import properties.PropertyObject

class PredicatesPropertyEqualLitRef_Closure(
    private val predicates: Predicates<Any?>,
    private val propertyPath: List<String>,
    private val r: String?
) : (PropertyObject<Any>?) -> Boolean {
    override fun invoke(p1: PropertyObject<Any>?): Boolean {
        // There is no early false for null, so if asString yields null for a missing value, it
        // matches a null r.
        return Predicates.asString(predicates, p1?.property(propertyPath)) == r
    }
}
