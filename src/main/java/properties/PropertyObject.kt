package properties

/** An event or property object whose nested values are read by a path of property names. */
interface PropertyObject<P> {
    fun property(path: List<String>): P?
}
