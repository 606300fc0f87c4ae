/*
 * Same test as PredicatesPropertyGreaterEqualClosure: true when p1 >= p2, and false for NaN.
 */
package com.welredor.queryengine.queries

object PredicatesPropertyGreaterEqual_Closure : (Double, Double) -> Boolean {
    override fun invoke(p1: Double, p2: Double): Boolean {
        return p1 >= p2
    }
}
