/*
 * Strict less-than test on two doubles; equal values or NaN give false.
 */
package com.welredor.queryengine.queries

object PredicatesPropertyLessClosure : (Double, Double) -> Boolean {
    override fun invoke(p1: Double, p2: Double): Boolean {
        return p1 < p2
    }
}
