/*
 * Builds a range query from an inner query and two numeric window sizes. The inner query is the
 * source of an EmptyWindow, which starts from a window with the smallest long key and no entries,
 * and it also goes into RangeBounds with the queries, the first size and the rounded ratio.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import kotlin.math.ceil
import qjson.QJson
import queryimpl.EmptyWindow
import query.Query
import queryimpl.RangeBounds
import queryimpl.RangeFunction

internal class InterpreterCommandToFunctionClosure23(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Queries.Window<Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Queries.Window<Any>, Any> {
        // a missing third argument defaults to 100
        val defaulted = interpreter.padArguments(arguments, 3, QJson.QJsonPrimitive.QIndex(100L))
        // After padding, any count other than three throws IllegalArgumentException.
        require(defaulted.size == 3)

        val queries: Queries<Any> = interpreter.queries
        val query = interpreter.evaluate(lookups, defaulted[0]) as Query<Any, Any>
        val windowPrev = interpreter.evaluate(lookups, defaulted[1]) as Number
        val windowNext = interpreter.evaluate(lookups, defaulted[2]) as Number
        // The ratio is rounded up: 250 and 100 give 2.5, then 3.0. Because the division is on
        // doubles, a zero second size gives Infinity, or NaN when both sizes are zero.
        val ceil = ceil(windowPrev.toDouble() / windowNext.toDouble())

        return RangeFunction(
            EmptyWindow(
                Queries.Window(Long.MIN_VALUE, emptyList()),
                query
            ),
            RangeBounds(
                query,
                queries,
                windowPrev,
                ceil,
                windowPrev,
                ceil,
                query
            ),
            query
        )
    }
}
