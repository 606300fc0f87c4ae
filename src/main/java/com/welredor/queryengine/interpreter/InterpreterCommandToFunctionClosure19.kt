/*
 * Builds a Unit query through queries.pastSince from a single argument that must evaluate to a
 * String.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure19(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Unit, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<Unit, Any> {
        // A count other than one throws IllegalArgumentException. A result that is not a String
        // throws ClassCastException at the cast.
        require(args.size == 1)
        return interpreter.queries
            .pastSince(
                interpreter.evaluate(lookups, args[0]) as String
            )
    }
}
