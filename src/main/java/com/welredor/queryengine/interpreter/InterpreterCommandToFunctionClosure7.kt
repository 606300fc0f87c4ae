/*
 * Builds an arrayUnion predicate over P from three arguments: property names from the first, and
 * two functions of nullable P evaluated from the second and third.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import com.welredor.queryengine.interpreter.Interpreter.ReferenceConstants
import qjson.QJson

internal class InterpreterCommandToFunctionClosure7<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    // padArguments is asked to fill cmds out to three entries with textRef, and the require then
    // rejects any list that still does not hold exactly three.
    val padded = interpreter.padArguments(cmds, 3, ReferenceConstants.textRef)
    require(padded.size == 3)
    // Generic arguments are erased, so these casts check only that each value is a Function1, and
    // a mismatched parameter or result type shows up only when the predicate calls it.
    return interpreter.predicates.arrayUnion(
      interpreter.resolvePropertyNames(lookups, padded[0]),
      interpreter.evaluate(lookups, padded[1]) as Function1<P?, Boolean>,
      interpreter.evaluate(lookups, padded[2]) as Function1<P?, Boolean>
    )
  }
}
