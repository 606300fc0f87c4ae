/*
 * Builds a span query that starts at 0.0. A SpanWindow is made from the interpreter's queries, a
 * resolved event name, a property-object filter and resolved property names. An evaluated function
 * over numbers goes with them into SpanFunction.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.PropertyObjectPredicate
import com.welredor.queryengine.queries.Queries
import qjson.QJson
import query.Query
import queryimpl.SpanFunction
import queryimpl.SpanInitial
import queryimpl.SpanWindow

internal class InterpreterCommandToFunctionClosure27(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Number, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Number, Any> {
        // A missing fourth argument is filled with the index reference constant.
        val defaulted = interpreter.padArguments(arguments, 4, Interpreter.ReferenceConstants.indexRef)
        // After padding, any count other than four throws IllegalArgumentException.
        require(defaulted.size == 4)

        val queries: Queries<Any> = interpreter.queries
        // The event name and the property names go through dedicated resolvers rather than
        // evaluate. Only the filter and the function are evaluated and cast.
        val eventName = interpreter.resolveEventName(lookups, defaulted[0])
        val filter = interpreter.evaluate(lookups, defaulted[1]) as PropertyObjectPredicate<Any>
        val value = interpreter.resolvePropertyNames(lookups, defaulted[2])
        val function = interpreter.evaluate(lookups, defaulted[3]) as (Number) -> Any

        return SpanFunction(
            SpanInitial(0.0),
            SpanWindow(
                queries,
                eventName,
                filter,
                value
            ),
            function
        )
    }
}
