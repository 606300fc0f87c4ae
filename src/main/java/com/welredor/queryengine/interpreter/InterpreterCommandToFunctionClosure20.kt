/*
 * Builds a Unit query through queries.pastBetweenDays from four evaluated arguments, taken in
 * order as a String, a String, a Boolean and a String.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure20(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Unit, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<Unit, Any> {
        // No padding happens here, so all four arguments must be present. Each cast throws
        // ClassCastException if its argument evaluates to another type.
        require(args.size == 4)
        return interpreter.queries
            .pastBetweenDays(
                interpreter.evaluate(lookups, args[0]) as String,
                interpreter.evaluate(lookups, args[1]) as String,
                interpreter.evaluate(lookups, args[2]) as Boolean,
                interpreter.evaluate(lookups, args[3]) as String
            )
    }
}
