/*
 * Passes a numeric tuple element through unchanged, wrapped as a successful result.
 */
package com.welredor.queryengine.state

import xi.NumericValue

internal object ParseParseTupleElementClosure3 : (NumericValue) -> DefaultValues<NumericValue> {
  override operator fun invoke(v: NumericValue): DefaultValues<NumericValue> {
    return DefaultValues.Success<NumericValue>(v)
  }
}
