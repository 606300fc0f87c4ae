/*
 * Joins two evaluated queries into a ConcatFunction whose state is a pair. It is seeded with the
 * pair of both queries' initial values. The left and right queries are passed to ConcatPair, twice
 * to ConcatCondition with the interpreter's queries, and again to ConcatFunction.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import queryimpl.ConcatCondition
import queryimpl.ConcatFunction
import queryimpl.ConcatPair
import query.Query

internal class InterpreterCommandToFunctionClosure25(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Pair<Any, Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Pair<Any, Any>, Any> {
        // Any count other than two throws IllegalArgumentException before evaluation.
        require(arguments.size == 2)
        val queries: Queries<Any> = interpreter.queries
        val leftQuery = interpreter.evaluate(lookups, arguments[0]) as Query<Any, Any>
        val rightQuery = interpreter.evaluate(lookups, arguments[1]) as Query<Any, Any>

        // The starting pair is built once, here, from each query's initial state. A query that
        // does not evaluate to a Query fails its cast first.
        return ConcatFunction(
            ConcatPair(
                Pair(leftQuery.initialState().value(), rightQuery.initialState().value()),
                leftQuery,
                rightQuery
            ),
            ConcatCondition(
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
