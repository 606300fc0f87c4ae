/*
 * Checks, ignoring case, whether a value's string form contains sub.
 */
package com.welredor.queryengine.queries

class PredicatesPropertySubStringClosure(
    private val sub: String?,
    private val predicates: Predicates<Any?>
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        // A null sub or a missing string form gives false rather than a match.
        val sub = sub
            ?: return false
        val property = Predicates.asString(predicates, p1)
            ?: return false

        return property.contains(sub, ignoreCase = true)
    }
}
