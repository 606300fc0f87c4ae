package xi

/**
 * A number held in a CRDT state: an element of an operation list, or the key of a numeric group.
 * Ordered by its value.
 */
data class NumericValue(val number: Double) : Comparable<NumericValue> {
    override fun compareTo(other: NumericValue): Int = number.compareTo(other.number)
}
