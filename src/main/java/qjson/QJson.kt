package qjson

/**
 * A node of a query command tree: a call of a named command with its raw arguments, a reference to
 * a command run without arguments, an array, or a primitive literal. Written in JSON as an object
 * {"c": name, "a": [args]} for a call, {"f": name} for a reference, an array, or a plain value
 * (a whole number is an index, any other number a QNumber).
 */
sealed class QJson {
    data class FunctionRef(val name: String) : QJson()

    data class QCall(val name: String, val args: List<QJson>) : QJson()

    data class QArray(val items: List<QJson>) : QJson()

    sealed class QJsonPrimitive : QJson() {
        object QNull : QJsonPrimitive() {
            override fun toString(): String = "QNull"
        }

        data class QIndex(val index: Long) : QJsonPrimitive() {
            // Numeric comparisons read an index like a QNumber.
            val value: Double get() = index.toDouble()
        }

        data class QBoolean(val value: Boolean) : QJsonPrimitive()

        data class QNumber(val value: Double) : QJsonPrimitive()

        data class QString(val value: String) : QJsonPrimitive()
    }
}
