/*
 * Builds a greater-or-equal test on the object itself, with no property path, from one evaluated
 * bound.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure49(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((Any) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (Any) -> Boolean {
        val args = arguments
        require(args.size == 1)
        val predicates: Predicates<Any> = interpreter.predicates
        // Only a Double passes this cast. Any other numeric type throws ClassCastException before
        // the predicate is built.
        val literal = interpreter.evaluate(lookups, args[0]) as Double
        val predicate = predicates.isGreaterEqual(literal)
        return predicate
    }
}
