/*
 * Returns the constant-true predicate from Predicates for a command that takes no arguments.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure46(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((Any) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (Any) -> Boolean {
        // Any argument at all makes require throw IllegalArgumentException.
        require(arguments.isEmpty())
        val predicate = Predicates.always()
        return predicate
    }
}
