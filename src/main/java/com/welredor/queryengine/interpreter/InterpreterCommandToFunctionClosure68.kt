/*
 * Turns a two-argument command into a predicate over P by evaluating both arguments to numbers and
 * passing them, in the same order, to timeBetween.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import qjson.QJson

internal class InterpreterCommandToFunctionClosure68<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    // Any other argument count throws IllegalArgumentException, and an evaluated value that is not
    // a Number throws ClassCastException at the cast.
    require(cmds.size == 2)
    return interpreter.predicates.timeBetween(
      interpreter.evaluate(lookups, cmds[0]) as Number,
      interpreter.evaluate(lookups, cmds[1]) as Number
    )
  }
}
