/*
 * Turns a reference to a numbered subexpression into a predicate over P, building it from the
 * unparsed table on first use and reusing the stored function on later calls.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import qjson.QJson

internal class InterpreterCommandToFunctionClosure81<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    require(cmds.size == 1)
    // The single argument must be a QIndex or the cast throws, and its index is converted to Int
    // to key both the parsed and unparsed tables.
    val idx = (cmds[0] as QJson.QJsonPrimitive.QIndex).index.toInt()
    // Each subexpression is evaluated once and then cached by its index
    return lookups.subexpressionsLookup.parsed.getOrPut(idx) {
      // Only function references and calls are accepted, and a null evaluation result also throws,
      // so getOrPut stores nothing for that index when building fails.
      when (val expr = lookups.subexpressionsLookup.unparsed[idx]) {
        is QJson.FunctionRef -> interpreter.evaluate(lookups, expr)
        is QJson.QCall -> interpreter.evaluate(lookups, expr)
        else -> throw IllegalArgumentException("Unexpected type in subexpression, got $expr")
      } ?: throw IllegalArgumentException("Unexpected null when parsing subexpression")
    } as Function1<P, Boolean>
  }
}
