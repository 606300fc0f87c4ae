/*
 * Builds a greater-than predicate on a property path against a number.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure31(
    val interpreter: Interpreter<Any?>
) : (Interpreter.Lookups, String, List<QJson>) -> GeneralPredicate {
    override fun invoke(lookups: Interpreter.Lookups, functionName: String, arguments: List<QJson>): GeneralPredicate {
        // Any count other than two throws IllegalArgumentException.
        require(arguments.size == 2)
        val path = interpreter.resolvePropertyNames(lookups, arguments[0])
        // The bound is evaluated and must yield a Number; otherwise the cast throws
        // ClassCastException.
        val value = interpreter.evaluate(lookups, arguments[1]) as Number
        return interpreter.predicates.propertyGreater(
            path,
            value
        )
    }
}
