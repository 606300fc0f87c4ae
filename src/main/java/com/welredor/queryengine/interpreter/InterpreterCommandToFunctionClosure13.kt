/*
 * Builds a Long-valued query through countUntil. It uses an event name, an event predicate and a
 * function applied to a Long, after the arguments are padded to three with indexRef.
 */
package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure13(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Long, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<Long, Any> {
        val arg = interpreter.padArguments(
            args,
            3,
            Interpreter.ReferenceConstants.indexRef
        )
        // The list must have exactly three entries after padding, or IllegalArgumentException is
        // thrown.
        require(arg.size == 3)
        // The cast to (Long) -> Any is erased at runtime, so a lambda of the wrong shape fails
        // only when countUntil invokes it.
        return interpreter.queries
            .countUntil(
                interpreter.resolveEventName(lookups, arg[0]),
                interpreter.evaluate(lookups, arg[1]) as (PropertyObject<Any>?) -> Boolean,
                interpreter.evaluate(lookups, arg[2]) as (Long) -> Any
            )
    }
}
