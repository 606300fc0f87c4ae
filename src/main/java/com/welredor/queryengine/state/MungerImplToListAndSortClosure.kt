package com.welredor.queryengine.state

/**
 * Collects each key and value as a pair in call order, so the caller can sort the array
 * afterwards.
 */
internal class MungerImplToListAndSortClosure(
  val array: ArrayList<Pair<Any?, Any?>>
) : (Comparable<Any?>, Any?) -> Unit {
  override operator fun invoke(k: Comparable<Any?>, v: Any?) {
    array.add(Pair(k, v))
  }
}
