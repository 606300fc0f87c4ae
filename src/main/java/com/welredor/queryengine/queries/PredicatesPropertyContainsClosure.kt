/*
 * Looks up the value at a path on a possibly null property object, then passes it to
 * Predicates.anyMatch with the supplied compare function.
 */
package com.welredor.queryengine.queries

import properties.PropertyObject

class PredicatesPropertyContainsClosure(
    private val propertyPath: List<String>,
    private val predicates: Predicates<Any?>,
    private val compare: (Any?) -> Boolean
) : (PropertyObject<Any>?) -> Boolean {
    override fun invoke(b: PropertyObject<Any>?): Boolean {
        val property = b?.property(propertyPath)

        // A null object or a missing property gives false without calling anyMatch or compare.
        return if (b == null) false
        else if (property == null) false
        else Predicates.anyMatch(predicates, property, compare)
    }
}
