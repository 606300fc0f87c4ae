/*
 * Builds a substring test over plain objects from one literal resolved through the interpreter.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure35(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((Any) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (Any) -> Boolean {
        val args = arguments
        val predicates: Predicates<Any> = interpreter.predicates
        // Only the first argument is read and the count is not checked. Extra arguments are
        // ignored, an empty list throws IndexOutOfBoundsException, and a null result is passed on.
        val s: String? = interpreter.resolveLiteral(lookups, args[0])
        val predicate = predicates.isSubstring(s)
        return predicate
    }
}
