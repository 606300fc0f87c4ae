/*
 * Builds a predicate over property objects by handing the raw arguments to applyFunctionToItems,
 * with a combiner that passes the names and per-item results to Predicates.anyPredicate.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure10(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>) -> Boolean {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): (PropertyObject<Any>) -> Boolean {
        // The cast of results to a list of predicates is unchecked, so a wrongly typed element
        // fails only when anyPredicate calls it.
        return interpreter.applyFunctionToItems(
            lookups,
            args,
            { names, results -> Predicates.anyPredicate(names, results as List<(Any) -> Boolean>) }
        )
    }
}
