/*
 * Zips two evaluated queries into one query whose state is a pair. The start is the pair of both
 * queries' initial values. Each query goes to ZipPair, twice to ZipCondition together with the
 * interpreter's queries, and once more to ZipFunction.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query
import queryimpl.ZipCondition
import queryimpl.ZipFunction
import queryimpl.ZipPair

internal class InterpreterCommandToFunctionClosure24(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Pair<Any, Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Pair<Any, Any>, Any> {
        // Any count other than two throws IllegalArgumentException before either query is
        // evaluated.
        require(arguments.size == 2)
        val queries: Queries<Any> = interpreter.queries
        val leftQuery = interpreter.evaluate(lookups, arguments[0]) as Query<Any, Any>
        val rightQuery = interpreter.evaluate(lookups, arguments[1]) as Query<Any, Any>

        // Both initial values are read here, once, when the command is interpreted. A left query
        // starting at 0 and a right one starting at 0.0 give the pair (0, 0.0).
        return ZipFunction(
            ZipPair(
                Pair(leftQuery.initialState().value(), rightQuery.initialState().value()),
                leftQuery,
                rightQuery
            ),
            ZipCondition(
                queries,
                leftQuery,
                rightQuery,
                leftQuery,
                rightQuery
            ),
            leftQuery,
            rightQuery
        )
    }
}
