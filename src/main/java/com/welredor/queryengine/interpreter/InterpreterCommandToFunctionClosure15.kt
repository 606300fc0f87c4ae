/*
 * Builds a list-valued query through queries.or from an inner query, an event name and two
 * numbers, padding the arguments to four with a literal QIndex of 1.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson
import query.Query

internal class InterpreterCommandToFunctionClosure15(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<List<Any>, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): Query<List<Any>, Any> {
        // Whatever ends up in the third and fourth slots, whether given or filled, must evaluate
        // to a Number, or the cast throws ClassCastException.
        val arg = interpreter.padArguments(
            args,
            4,
            QJson.QJsonPrimitive.QIndex(1L)
        )
        // require rejects any padded list whose size is not four.
        require(arg.size == 4)
        return interpreter.queries
            .or(
                interpreter.evaluate(lookups, arg[0]) as Query<Any, Any>,
                interpreter.resolveEventName(lookups, arg[1]),
                interpreter.evaluate(lookups, arg[2]) as Number,
                interpreter.evaluate(lookups, arg[3]) as Number
            )
    }
}
