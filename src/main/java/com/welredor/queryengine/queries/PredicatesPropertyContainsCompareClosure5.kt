/*
 * Matches only a null argument; any other value gives false.
 */
package com.welredor.queryengine.queries

object PredicatesPropertyContainsCompareClosure5 : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = p1 == null
}
