/*
 * Builds a predicate that runs propertyAhoCorasickSearch over the properties named by the first
 * argument, using an automaton that buildAhoCorasick makes from the second argument.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure11(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> (Any) -> Boolean {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): (Any) -> Boolean {
        // Exactly two arguments are accepted. Any other count throws IllegalArgumentException.
        require(args.size == 2)
        return interpreter.predicates
            .propertyAhoCorasickSearch(
                interpreter.resolvePropertyNames(lookups, args[0]),
                interpreter.buildAhoCorasick(lookups, args[1])
            )
    }
}
