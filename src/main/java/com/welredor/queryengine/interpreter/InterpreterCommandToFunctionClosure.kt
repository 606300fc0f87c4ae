/*
 * Builds an element predicate from a three-argument command. Property names are resolved from the
 * first argument and the other two arguments are evaluated as predicates. All three go to the
 * interpreter's arrayIntersection builder.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> (Any) -> Boolean {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): (Any) -> Boolean {
        val arg = interpreter.padArguments(
            args,
            3,
            Interpreter.ReferenceConstants.textRef
        )
        // The padded list must hold exactly three entries. Otherwise require throws
        // IllegalArgumentException before anything is resolved or evaluated.
        require(arg.size == 3)
        return interpreter.predicates
            .arrayIntersection(
                interpreter.resolvePropertyNames(lookups, arg[0]),
                interpreter.evaluate(lookups, arg[1]) as (Any?) -> Boolean,
                interpreter.evaluate(lookups, arg[2]) as (Any?) -> Boolean
            )
    }
}
