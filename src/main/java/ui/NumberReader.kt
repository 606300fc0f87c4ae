package ui

/** Reads a property value of type P as a number, or null when it is not one. */
interface NumberReader<P> {
    fun read(value: P): Number?
}
