/*
 * Wraps one evaluated query with queries.wrapQuery, producing a query whose state type is
 * Queries.WrappedState.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure16(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Queries.WrappedState<Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<Queries.WrappedState<Any>, Any> {
        // Exactly one argument is allowed. The Query cast ignores type parameters, so only a
        // result that is not a Query fails here.
        require(args.size == 1)
        return interpreter.queries
            .wrapQuery(interpreter.evaluate(lookups, args[0]) as Query<Any, Any>)
    }
}
