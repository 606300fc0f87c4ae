/*
 * Rejects a JSON array as a cutoff, always returning a failure with a fixed message.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject
import values.CRDTStateValue

/**
 * Rejects a JSON object as a cutoff, always returning a failure with a fixed message.
 */
internal object ParseFromCutoffClosure5 : (JsonObject) -> DefaultValues<CRDTStateValue> {
  override operator fun invoke(obj: JsonObject): DefaultValues<CRDTStateValue> {
    return DefaultValues.Failure("{bad cutoff}")
  }
}
