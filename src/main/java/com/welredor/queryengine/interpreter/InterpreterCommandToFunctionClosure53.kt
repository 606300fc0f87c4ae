/*
 * Builds a predicates.isEqual predicate from the first argument, which is not evaluated.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure53(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        // Only the first entry is read. An empty list throws IndexOutOfBoundsException, and a
        // non-primitive throws ClassCastException.
        val c = args[0] as QJson.QJsonPrimitive

        return interpreter.predicates.isEqual(c) as GeneralPredicate
    }
}
