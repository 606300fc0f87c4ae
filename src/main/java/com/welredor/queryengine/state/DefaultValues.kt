package com.welredor.queryengine.state

/**
 * A value that is there (Success), broken (Failure, with a message) or not there (Empty).
 */
sealed class DefaultValues<out T> {
    data class Success<out T>(val value: T) : DefaultValues<T>()

    data class Failure(val value: String) : DefaultValues<Nothing>()

    object Empty : DefaultValues<Nothing>() {
        override fun toString(): String = "Empty"
    }

    fun value(): T? = (this as? Success)?.value

    inline fun <R> map(fn: (T) -> R): DefaultValues<R> =
        when (this) {
            is Success -> Success(fn(value))
            is Failure -> this
            Empty -> Empty
        }

    inline fun <R> transform(fn: (T) -> DefaultValues<R>): DefaultValues<R> =
        when (this) {
            is Success -> fn(value)
            is Failure -> this
            Empty -> Empty
        }

    companion object {
        /**
         * Combines two values: a Failure on either side wins, Empty yields to the other side (in a
         * delta an Empty new side means nothing changed), and two values go to fn.
         */
        fun <T> combine(
            combination: Combination,
            a: DefaultValues<T>,
            b: DefaultValues<T>,
            fn: (T, T) -> DefaultValues<T>,
        ): DefaultValues<T> =
            when {
                a is Failure -> a
                b is Failure -> b
                a is Empty -> b
                b is Empty -> if (combination == Combination.Delta) Empty else a
                else -> fn((a as Success).value, (b as Success).value)
            }
    }
}
