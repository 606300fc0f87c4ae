package c2

/** The larger of two values, where null is smaller than any value. */
fun <K : Comparable<K>> maxNullable(a: K?, b: K?): K? =
    when {
        a == null -> b
        b == null -> a
        else -> maxOf(a, b)
    }

/** The cutoff of two merged groups: the later (larger) one, as each keeps only keys at or above it. */
fun <K : Comparable<K>> combineKeys(a: K?, b: K?): K? = maxNullable(a, b)
