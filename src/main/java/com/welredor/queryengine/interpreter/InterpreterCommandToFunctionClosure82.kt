package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query
import queryimpl.ZipWithCondition
import queryimpl.ZipWithFunction
import queryimpl.ZipWithPair

/** "dscq": like "scq", but the second query's number is taken from the first one's. */
internal class InterpreterCommandToFunctionClosure82(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Pair<Any, Any>, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Pair<Any, Any>, Any> {
        require(arguments.size == 3)
        val queries: Queries<Any> = interpreter.queries
        val leftQuery = interpreter.evaluate(lookups, arguments[0]) as Query<Any, Any>
        val rightQuery = interpreter.evaluate(lookups, arguments[1]) as Query<Any, Any>
        val function = interpreter.evaluate(lookups, arguments[2]) as (Number) -> Any
        return ZipWithFunction(
            ZipWithPair(Pair(leftQuery.initialState().value(), rightQuery.initialState().value()), leftQuery, rightQuery),
            ZipWithCondition(queries, leftQuery, rightQuery, leftQuery, rightQuery) { a, b -> a - b },
            function,
            leftQuery,
            rightQuery
        )
    }
}
