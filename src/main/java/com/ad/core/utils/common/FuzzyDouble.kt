/*
 * Compares doubles with a tolerance. Values within EPSILON, or within a given epsilon, count as
 * equal. The strict comparisons need the gap to exceed the tolerance, and the or-equal forms add
 * default-tolerance equality.
 */
package com.ad.core.utils.common

object FuzzyDouble {
    const val EPSILON: Double = 0.00001

    fun equals(a: Double, b: Double): Boolean {
        return if (a == b) {
            true
        } else Math.abs(a - b) <= EPSILON
    }

    fun equals(a: Double, b: Double, epsilon: Double): Boolean {
        return if (a == b) {
            true
        } else Math.abs(a - b) <= epsilon
    }

    @JvmOverloads
    fun greaterThan(a: Double, b: Double, epsilon: Double = EPSILON): Boolean {
        return  (a - b > epsilon)
    }

    fun greaterThanOrEqualTo(a: Double, b: Double): Boolean {
        // Example: a = 1.0 and b = 1.000005 gives true through equals.
        return greaterThan(a, b) || equals(a, b)
    }

    @JvmOverloads
    fun lessThan(a: Double, b: Double, epsilon: Double = EPSILON): Boolean {
        return b - a > epsilon
    }

    fun lessThanOrEqualTo(a: Double, b: Double): Boolean {
        return lessThan(a, b) || equals(a, b)
    }


}
