/*
 * Tests whether a value's string form from Predicates.asString differs from r, with no early
 * return when asString yields null.
 */
package com.welredor.queryengine.queries

class PredicatesPropertyNotEqualLitRefClosure(
    private val predicates: Predicates<Any?>,
    private val r: String?
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        return Predicates.asString(predicates, p1) != r
    }
}
