package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

/** "as": true when the property passes all of the referenced predicates. */
internal class InterpreterCommandToFunctionClosure9(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): (PropertyObject<Any>?) -> Boolean {
        return interpreter.applyFunctionToItems(
            lookups,
            args,
            { names, results -> Predicates.allPredicates(names, results as List<(Any) -> Boolean>) }
        )
    }
}
