/*
 * Builds a property-object predicate through propertyAhoCorasickSearch_ from the names in the
 * first argument and an automaton built from the second. It differs from the
 * propertyAhoCorasickSearch command in taking PropertyObject rather than Any.
 */
package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure12(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>) -> Boolean {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): (PropertyObject<Any>) -> Boolean {
        // Exactly two arguments are required, and the count is checked before either one is
        // resolved.
        require(args.size == 2)
        return interpreter.predicates
            .propertyAhoCorasickSearch_(
                interpreter.resolvePropertyNames(lookups, args[0]),
                interpreter.buildAhoCorasick(lookups, args[1])
            )
    }
}
