/*
 * Reads a property at a path from a possibly null object and checks, ignoring case, whether its
 * string form contains sub.
 */
package com.welredor.queryengine.queries

import properties.PropertyObject

class PredicatesPropertySubString_Closure(
    private val sub: String?,
    private val predicates: Predicates<Any?>,
    private val propertyPath: List<String>
) : (PropertyObject<Any>?) -> Boolean {
    override fun invoke(p1: PropertyObject<Any>?): Boolean {
        // A null sub returns false before any property lookup, and a null string form also gives
        // false.
        val sub = sub
            ?: return false
        val property = Predicates.asString(predicates, p1?.property(propertyPath))
            ?: return false

        return property.contains(sub, ignoreCase = true)
    }
}
