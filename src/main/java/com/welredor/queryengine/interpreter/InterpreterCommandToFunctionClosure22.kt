/*
 * Turns a two-argument command into a ModelFunction, started from a Unit state. The function gets
 * the evaluated model id string, a predicate over doubles and the interpreter's queries.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicate
import com.welredor.queryengine.queries.Queries
import qjson.QJson
import queryimpl.ModelFunction
import query.Query
import shared.UnitState

internal class InterpreterCommandToFunctionClosure22(
    val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> Query<Unit, Any> {
    override fun invoke(lookups: Interpreter.Lookups, functionName: String, arguments: List<QJson>): Query<Unit, Any> {
        // Any count other than two throws IllegalArgumentException before evaluation.
        require(arguments.size == 2)
        val queries: Queries<Any> = interpreter.queries
        val modelId = interpreter.evaluate(lookups, arguments[0]) as String
        val predicate = interpreter.evaluate(
            lookups,
            arguments[1]
        ) as Predicate<Double>

        return ModelFunction(
            UnitState(Unit),
            predicate,
            queries,
            modelId
        )
    }
}
