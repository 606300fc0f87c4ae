/*
 * Wraps an evaluated query in a FilterFunction. The filter gets that query's step and initial
 * state, plus a transform that takes a Boolean.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson
import queryimpl.FilterFunction
import query.Query

internal class InterpreterCommandToFunctionClosure29(
    val interpreter: Interpreter<Any?>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Any, Any> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Query<Any, Any> {
        // Any count other than two throws IllegalArgumentException before evaluation.
        require(arguments.size == 2)
        val transform = interpreter.evaluate(lookups, arguments[0]) as (Boolean) -> Any
        val query = interpreter.evaluate(lookups, arguments[1]) as Query<Any, Any>
        // The initial state and the step are taken from the query once, here, and handed to
        // FilterFunction next to the query itself.
        val initialState = query.initialState()
        val step = query.step()

        return FilterFunction(
            query,
            step,
            initialState,
            transform
        )
    }
}
