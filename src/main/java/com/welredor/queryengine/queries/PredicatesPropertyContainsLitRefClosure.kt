/*
 * Works like the general contains predicate, but its compare step is a
 * PredicatesPropertyContainsLitRefClosure1x1 built from predicates and the literal.
 */
package com.welredor.queryengine.queries

import properties.PropertyObject

class PredicatesPropertyContainsLitRefClosure(
    private val propertyPath: List<String>,
    private val predicates: Predicates<Any?>,
    private val literal: String?
) : (PropertyObject<Any>?) -> Boolean {
    override fun invoke(b: PropertyObject<Any>?): Boolean {
        val property = b?.property(propertyPath)

        return if (b == null) false
        else if (property == null) false
        else Predicates.anyMatch(predicates, property, PredicatesPropertyContainsLitRefClosure1x1(predicates, literal))
    }
}
