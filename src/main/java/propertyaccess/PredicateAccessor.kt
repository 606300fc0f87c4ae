package propertyaccess

import properties.PropertyObject

/** Reads property values of type P for the predicates: nested lookup, arrays and primitive views. */
interface PredicateAccessor<P> {
    fun property(value: P, path: List<String>): P?
    fun length(value: P): Int?
    fun elementAt(index: Int, value: P): P?
    fun asObject(value: P): PropertyObject<P>?
    fun asBoolean(value: P): Boolean?
    fun asDouble(value: P): Double?
    fun asString(value: P): String?
    fun asLong(value: P): Long?
}
