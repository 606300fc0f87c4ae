/*
 * Builds a predicate over P from one argument, which is evaluated to a Number and passed to
 * timeEqual.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import qjson.QJson

internal class InterpreterCommandToFunctionClosure69<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    // Exactly one argument is accepted, and evaluate must yield a Number or the cast below throws.
    require(cmds.size == 1)
    return interpreter.predicates.timeEqual(
      interpreter.evaluate(lookups, cmds[0]) as Number
    )
  }
}
