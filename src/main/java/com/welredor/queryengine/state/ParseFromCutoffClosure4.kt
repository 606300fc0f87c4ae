package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonArray
import values.CRDTStateValue

/**
 * An array is never accepted as a cutoff and always fails.
 */
internal object ParseFromCutoffClosure4 : (JsonArray) -> DefaultValues<CRDTStateValue> {
  override operator fun invoke(a: JsonArray): DefaultValues<CRDTStateValue> {
    return DefaultValues.Failure("{bad cutoff}")
  }
}
