/*
 * Gives the empty result for a tuple element that carries no value.
 */
package com.welredor.queryengine.state

import xi.NumericValue

internal object ParseParseTupleElementClosure : () -> DefaultValues<NumericValue> {
  override operator fun invoke(): DefaultValues<NumericValue> {
    return DefaultValues.Empty;
  }
}
