/*
 * Wraps one evaluated query like the wrapQuery command, but through queries.wrapQueryStrict. The
 * only difference in this code is which of the two methods is called.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure17(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Queries.WrappedState<Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<Queries.WrappedState<Any>, Any> {
        // Any argument count other than one throws IllegalArgumentException before evaluation.
        require(args.size == 1)
        return interpreter.queries
            .wrapQueryStrict(interpreter.evaluate(lookups, args[0]) as Query<Any, Any>)
    }
}
