package xi

/**
 * Sorts pairs by their first element in ascending order.
 */
class PairComparator<K : Comparable<K>, V> : Comparator<Pair<K, V>> {
    override fun compare(p0: Pair<K, V>, p1: Pair<K, V>): Int = p0.first.compareTo(p1.first)
}
