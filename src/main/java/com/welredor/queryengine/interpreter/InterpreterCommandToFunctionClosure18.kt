/*
 * Builds a Number-valued query through averageBetween from an event name, an event predicate,
 * resolved property names and a value predicate, after padding the arguments to four with
 * indexRef.
 */
package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure18(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Number, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<Number, Any> {
        val arg = interpreter.padArguments(
            args,
            4,
            Interpreter.ReferenceConstants.indexRef
        )
        // Exactly four entries must remain after padding.
        require(arg.size == 4)
        // Order matters: slots 0 and 1 feed the event name and event predicate, and slots 2 and 3
        // feed the property names and value predicate. Both function casts are unchecked at
        // runtime.
        return interpreter.queries
            .averageBetween(
                interpreter.resolveEventName(lookups, arg[0]),
                interpreter.evaluate(lookups, arg[1]) as (PropertyObject<Any>?) -> Boolean,
                interpreter.resolvePropertyNames(lookups, arg[2]),
                interpreter.evaluate(lookups, arg[3]) as (Any?) -> Boolean
            )
    }
}
