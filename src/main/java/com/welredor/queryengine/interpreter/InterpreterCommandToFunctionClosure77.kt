/*
 * Builds a predicate over P from one argument, which is evaluated to a Number and passed to
 * timeLessEqual.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import qjson.QJson

internal class InterpreterCommandToFunctionClosure77<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    // Exactly one argument is accepted, and the evaluated value must be a Number or the cast
    // throws.
    require(cmds.size == 1)
    return interpreter.predicates.timeLessEqual(
      interpreter.evaluate(lookups, cmds[0]) as Number
    )
  }
}
