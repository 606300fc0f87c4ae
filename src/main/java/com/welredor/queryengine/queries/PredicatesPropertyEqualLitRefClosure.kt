/*
 * Tests whether a value's string form from Predicates.asString equals r.
 */
package com.welredor.queryengine.queries

class PredicatesPropertyEqualLitRefClosure(
    private val predicates: Predicates<Any?>,
    private val r: String?
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        // A value with no string form gives false, even when r is null.
        val property = Predicates.asString(predicates, p1)
            ?: return false

        return property == r
    }
}
