/*
 * Zips two evaluated queries and applies a third argument, a function taking a Number. The left
 * and right initial values form the starting pair for ZipWithPair. The queries go twice to
 * ZipWithCondition with the interpreter's queries, and the function goes with both queries into
 * ZipWithFunction.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query
import queryimpl.ZipWithCondition
import queryimpl.ZipWithFunction
import queryimpl.ZipWithPair

internal class InterpreterCommandToFunctionClosure26(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Pair<Any, Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Pair<Any, Any>, Any> {
        // Any count other than three throws IllegalArgumentException before evaluation.
        require(arguments.size == 3)
        val queries: Queries<Any> = interpreter.queries
        val leftQuery = interpreter.evaluate(lookups, arguments[0]) as Query<Any, Any>
        val rightQuery = interpreter.evaluate(lookups, arguments[1]) as Query<Any, Any>
        // The third argument must evaluate to a function value; anything else throws
        // ClassCastException here.
        val function = interpreter.evaluate(lookups, arguments[2]) as (Number) -> Any

        // Both initial states are read once, while the command is interpreted.
        return ZipWithFunction(
            ZipWithPair(
                Pair(leftQuery.initialState().value(), rightQuery.initialState().value()),
                leftQuery,
                rightQuery
            ),
            ZipWithCondition(
                queries,
                leftQuery,
                rightQuery,
                leftQuery,
                rightQuery
            ),
            function,
            leftQuery,
            rightQuery
        )
    }
}
