package com.welredor.queryengine.state

import xi.NumericValue

/**
 * How two states are combined: Append applies the second on top of the first, Join merges two
 * copies of one state, and Delta gives what must be appended to the first to reach the second.
 */
enum class Combination {
    Delta,
    Append,
    Join;

    /** Combines two element lists position by position, the shorter padded with Empty. */
    fun applyOperation(
        op: PrimitiveOperation.Op,
        listA: List<DefaultValues<NumericValue>>,
        listB: List<DefaultValues<NumericValue>>,
    ): List<DefaultValues<NumericValue>> =
        List(maxOf(listA.size, listB.size)) { i ->
            DefaultValues.combine(
                this,
                listA.getOrElse(i) { DefaultValues.Empty },
                listB.getOrElse(i) { DefaultValues.Empty },
            ) { a, b -> combineNumbers(op, a.number, b.number) }
        }

    private fun combineNumbers(op: PrimitiveOperation.Op, a: Double, b: Double): DefaultValues<NumericValue> {
        val result: Double? =
            when (this) {
                Append ->
                    when (op) {
                        PrimitiveOperation.Op.ADD -> a + b
                        PrimitiveOperation.Op.MUL -> a * b
                        PrimitiveOperation.Op.MAX -> maxOf(a, b)
                        PrimitiveOperation.Op.MIN -> minOf(a, b)
                    }
                // Copies of one state only grow (or, under MIN, shrink): the further one wins.
                Join -> if (op == PrimitiveOperation.Op.MIN) minOf(a, b) else maxOf(a, b)
                Delta ->
                    when (op) {
                        PrimitiveOperation.Op.ADD -> (b - a).takeIf { it != 0.0 }
                        PrimitiveOperation.Op.MUL -> if (a == 0.0 || a == b) null else b / a
                        PrimitiveOperation.Op.MAX -> b.takeIf { it > a }
                        PrimitiveOperation.Op.MIN -> b.takeIf { it < a }
                    }
            }
        return result?.let { DefaultValues.Success(NumericValue(it)) } ?: DefaultValues.Empty
    }

    /**
     * Combines two optional entries of a group: an entry on one side only is kept (in a delta only
     * when it is new), and entries on both sides go to fn.
     */
    fun <T> combineValues(a: T?, b: T?, fn: (T, T) -> T?): T? =
        when {
            a == null -> b
            b == null -> if (this == Delta) null else a
            else -> fn(a, b)
        }
}
