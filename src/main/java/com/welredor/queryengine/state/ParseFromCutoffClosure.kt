/*
 * Builds a cutoff value in default mode from the stored commands, group string and object when
 * there is no input value.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject
import values.CRDTStateValue

internal class ParseFromCutoffClosure(
  val primitiveCommands: List<PrimitiveOperation>,
  val groupCmdString: String,
  val obj: JsonObject
) : () -> DefaultValues<CRDTStateValue> {
  override operator fun invoke(): DefaultValues<CRDTStateValue> {
    // Null goes in as the builder's input here, and the result is always wrapped as a success.
    return DefaultValues.Success<CRDTStateValue>(CutoffBuilder.build(null, this.primitiveCommands, this.groupCmdString, this.obj, CutoffBuilder.BuildMode.DefaultMode))
  }
}
