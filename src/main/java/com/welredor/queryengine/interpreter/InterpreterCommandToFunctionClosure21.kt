/*
 * Turns a four-argument command into a TpdSegmentFunction. Each argument is evaluated through the
 * interpreter and cast to a provider id string, a segment id string, a boolean and a query id
 * string, and those values go with the interpreter's queries and a Unit source into the function.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query
import queryimpl.TpdSegmentFunction
import queryimpl.UnitSource

internal class InterpreterCommandToFunctionClosure21(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Unit, Any> {
    override fun invoke(lookups: Interpreter.Lookups, functionName: String, arguments: List<QJson>): Query<Unit, Any> {
        // Any count other than four throws IllegalArgumentException before any argument is
        // evaluated.
        require(arguments.size == 4)
        val queries: Queries<Any> = interpreter.queries
        // An argument that evaluates to the wrong type fails its cast with ClassCastException.
        val providerId = interpreter.evaluate(lookups, arguments[0]) as String
        val segmentId = interpreter.evaluate(lookups, arguments[1]) as String
        val forceTpd = interpreter.evaluate(lookups, arguments[2]) as Boolean
        val queryId = interpreter.evaluate(lookups, arguments[3]) as String

        return TpdSegmentFunction(
            UnitSource(Unit),
            queries,
            providerId,
            segmentId,
            forceTpd,
            queryId
        )
    }
}
