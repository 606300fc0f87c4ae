/*
 * Four kinds of keyed groups of CRDT states, and how each is pruned. trim drops entries below a
 * cutoff that each variant derives. clean strips empty states, but only Unbounded does any work
 * there. normalized runs trim and then clean. Bounded variants keep their cutoff in key or limit,
 * and count as non-empty while it is set, even with no entries.
 */
package com.welredor.queryengine.state

import c2.maxNullable

sealed interface CRDTGroup<K>{

    fun clean(): CRDTGroup<K>  // Drops empty states and cleans the remaining ones (unbounded groups only).
    fun trim(): CRDTGroup<K>  // Removes entries that fall below the group's cutoff.

    fun isEmpty(): Boolean  // Indicates that the group is (effectively) empty

    /**
     * trim keeps keys at or above key; a null key leaves the group unchanged.
     */
    data class Windowed<K: Comparable<K>>(val key: K?, val group: Map<K, CRDTState>): CRDTGroup<K> {
        override fun clean(): CRDTGroup<K> = this

        override fun trim(): CRDTGroup<K> =
            key
                ?.let { Windowed(it, CutoffFilter.filterFrom(it, group)) }
                ?: this

        override fun isEmpty(): Boolean = key == null && group.isEmpty()
    }

    data class UniqueLimit<K: Comparable<K>>(val count: Int, val limit: K?, val group: Map<K, CRDTState>): CRDTGroup<K> {
        override fun clean(): CRDTGroup<K> = this

        override fun trim(): CRDTGroup<K> {
            // Entries are visited largest key first, collecting the inner keys of each state that
            // asUnbounded returns. The walk stops at the first key where count distinct ones are
            // reached: count 2 over 30→{a}, 20→{a}, 10→{b} stops at 10. With no such state, the
            // cutoff stays at the largest key.
            val cutoff = group.entries
                .map { it.key to it.value }.sortedWith(PairKeyOrder())
                .let { entries ->
                    // Walk from the newest key until enough unique values have been seen
                    val mut = mutableSetOf<Any?>()
                    var currentCutoffThreshold: K? = entries.firstOrNull()?.first
                    for ((k, v) in entries) {
                        val vv = v.asUnbounded() ?: continue
                        mut.addAll(vv.states.keys)
                        currentCutoffThreshold = k
                        if (mut.size >= count) break
                    }
                    currentCutoffThreshold
                }.let { cutoff -> maxNullable(cutoff, limit) }

            return UniqueLimit(count, cutoff, CutoffFilter.filterFrom(cutoff, group))
        }

        override fun isEmpty(): Boolean = limit == null && group.isEmpty()

        override fun toString(): String = "UniqueLimit(n=$count, limit=$limit, group=$group)"
    }

    data class CountLimit<K: Comparable<K>>(val count: Int, val limit: K?, val group: Map<K, CRDTState>): CRDTGroup<K> {
        override fun clean(): CRDTGroup<K> = this

        override fun trim(): CRDTGroup<K> {
            // With at least count entries, the cutoff is the key at index size - count in
            // ascending order, keeping the count largest keys: keys 1, 4, 9, 12 with count 2 give
            // 9.
            val cutoffThreshold: K? =
                if (group.size >= count) group.keys.sorted().elementAtOrElse(
                    if (group.size >= count) group.size - count else 0
                ) { null }
                else { null }
            val newLimit = maxNullable(cutoffThreshold, limit)
            return CountLimit(count, newLimit, CutoffFilter.filterFrom(newLimit, group))
        }

        override fun isEmpty(): Boolean = limit == null && group.isEmpty()
    }

    data class Unbounded<K>(val states: Map<K, CRDTState>): CRDTGroup<K> {
        /**
         * Entries holding DefaultValues.Empty are dropped, and the rest are rebuilt from their
         * value transformed by CRDTStateCleanClosure.
         */
        override fun clean(): CRDTGroup<K> {
            return Unbounded(
                states.mapNotNull { (k, v) ->
                    v.takeUnless { it.value is DefaultValues.Empty }
                        ?.let { k to CRDTState(it.value.transform(CRDTStateCleanClosure)) }
                }.toMap()
            )
        }

        override fun trim(): CRDTGroup<K> = this

        override fun isEmpty(): Boolean = states.isEmpty()

        override fun toString(): String = "Unbounded(value=$states)"
    }

    object CutoffFilter {
        /**
         * Inclusive: a key equal to the cutoff stays.
         */
        fun <K: Comparable<K>> filterFrom(cutoff: K?, map: Map<K, CRDTState>): Map<K, CRDTState> =
            cutoff
                ?.let { cutoffThreshold ->
                    map.filterKeys { it >= cutoffThreshold }
                }
                ?: map
    }

    /**
     * Reversed comparison, so sorting puts the largest key first.
     */
    class PairKeyOrder<T: Comparable<T>>: Comparator<Pair<T, CRDTState>> {
        override fun compare(p0: Pair<T, CRDTState>, p1: Pair<T, CRDTState>): Int {
            return p1.first.compareTo(p0.first)
        }

    }
}

/** Trims the group to its cutoff, then drops what holds nothing. */
fun <K> CRDTGroup<K>.normalized(): CRDTGroup<K> = trim().clean()
