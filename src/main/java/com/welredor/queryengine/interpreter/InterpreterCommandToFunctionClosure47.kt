/*
 * Returns the identity function from Predicates for a command that takes no arguments.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure47(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((Any) -> Any) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (Any) -> Any {
        // Passing any argument throws IllegalArgumentException; the argument is not ignored.
        require(arguments.isEmpty())
        val identity = Predicates.id()
        return identity
    }
}
