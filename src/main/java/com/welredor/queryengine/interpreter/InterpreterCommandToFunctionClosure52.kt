/*
 * Wraps the single argument in Predicates.not. The argument is evaluated first, so it may be any
 * expression that yields a predicate.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure52(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 1)

        // A value that is not a predicate, such as a number, throws ClassCastException here.
        return Predicates.not(
                interpreter.evaluate(bindings, args[0]) as GeneralPredicate
        )
    }
}
