/*
 * Builds a list-valued query by passing an evaluated inner query, an event name and a number to
 * queries.negate.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure14(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<List<Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<List<Any>, Any> {
        // All three arguments must be given. The Number cast throws ClassCastException for any
        // other result, while the Query cast does not check its type parameters.
        require(args.size == 3)
        return interpreter.queries
            .negate(
                interpreter.evaluate(lookups, args[0]) as Query<Any, Any>,
                interpreter.resolveEventName(lookups, args[1]),
                interpreter.evaluate(lookups, args[2]) as Number
            )
    }
}
