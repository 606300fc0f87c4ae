/*
 * Appends each key-value pair it receives to the caller's array as a Pair, keeping call order.
 */
package com.welredor.queryengine.state

internal class MungerImplToListAndSortClosure<K, V>(
  val array: ArrayList<Pair<K, V>>
) : (K, V) -> Unit {
  override operator fun invoke(k: K, v: V) {
    array.add(Pair(k, v))
  }
}
