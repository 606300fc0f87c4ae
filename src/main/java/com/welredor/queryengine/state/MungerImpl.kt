/*
 * Merges two CRDTState trees in one of three Combination modes (Delta, Append, Join). Each public
 * entry point goes through combineStates, which hands each pair of values to combineNodes.
 * combineNodes first requires that both values carry matching command lists. It then merges nested
 * group maps through combineGroups and combineMaps, recursing back into combineNodes for each
 * nested state, and merges operation lists through combineOperations. Merges that come out empty
 * turn into null or DefaultValues.Empty and are dropped from their parent maps, while mismatched
 * payload kinds, group kinds, counts or command lists become Failure values with a message.
 */
package com.welredor.queryengine.state

import c2.combineKeys
import values.CRDTStateValue
import xi.NumericValue
import xi.PairComparator
import model.StateContent

internal object MungerImpl {

  /**
   * Both states are wrapped as Success and no inherited commands are passed, so Ops merging uses
   * the first value's own commands, or none.
   */
  fun delta(
    state1: CRDTState,
    state2: CRDTState,
  ): CRDTState {
    return combineStates(
      Combination.Delta,
      state1,
      state2,
    ) { a, b ->
      combineNodes(
        Combination.Delta,
        DefaultValues.Success(a),
        DefaultValues.Success(b),
        null,
      )
    }
  }

  /**
   * Same path as delta, but every nested step uses Combination.Append.
   */
  fun append(
    state1: CRDTState,
    state2: CRDTState,
  ): CRDTState {
    return combineStates(
      Combination.Append,
      state1,
      state2,
    ) { a, b ->
      combineNodes(
        Combination.Append,
        DefaultValues.Success(a),
        DefaultValues.Success(b),
        null,
      )
    }
  }

  /**
   * Same path as delta, but every nested step uses Combination.Join.
   */
  fun join(
    state1: CRDTState,
    state2: CRDTState,
  ): CRDTState {
    return combineStates(
      Combination.Join,
      state1,
      state2,
    ) { a, b ->
      combineNodes(
        Combination.Join,
        DefaultValues.Success(a),
        DefaultValues.Success(b),
        null,
      )
    }
  }

  /**
   * Typed Nothing so one instance can serve as the empty tail for any element type in splitList.
   */
  private val emptyList = kotlin.collections.emptyList<Nothing>()

  private fun combineStates(
    join: Combination,
    a: CRDTState,
    b: CRDTState,
    combiner: (CRDTStateValue, CRDTStateValue) -> DefaultValues<CRDTStateValue>?,
  ): CRDTState {
    // A null from the combiner, meaning the merged node was empty, becomes DefaultValues.Empty so
    // combine always receives a value.
    return CRDTState(
      DefaultValues.combine(
        join,
        a.value,
        b.value,
      ) { valueA, valueB -> combiner(valueA, valueB) ?: DefaultValues.Empty },
    )
  }

  /**
   * The head is always exactly splitAt long. For example, a size-2 list with splitAt 5 gives a
   * head of 2 values plus 3 Empty and an empty tail, while a size-5 list with splitAt 2 gives a
   * head of 2 and a tail of 3.
   */
  private fun splitList(
    overall: List<DefaultValues<NumericValue>>,
    splitAt: Int,
  ): Pair<List<DefaultValues<NumericValue>>, List<DefaultValues<NumericValue>>> {
    val len = overall.size
    return if (len == splitAt) {
      overall to emptyList
    } else if (len < splitAt) {
      // pad the head with empties up to the requested length
      val newList = java.util.ArrayList<DefaultValues<NumericValue>>(splitAt)
      newList.addAll(overall)
      repeat(splitAt - len) { newList.add(DefaultValues.Empty) }
      newList to emptyList
    } else {
      val head = overall.take(splitAt)
      val tail = overall.drop(splitAt)
      head to tail
    }
  }

  /**
   * Each command consumes the next pair.count elements of both lists and applies its op to them,
   * and once the commands run out the remaining tails are combined with MAX. For example, counts 2
   * then 1 over lists of length 4 apply the first op to elements 0 to 1, the second op to element
   * 2, and MAX to element 3.
   */
  private fun combineOperations(
    combiner: Combination,
    pairs: List<PrimitiveOperation>,
    listA: List<DefaultValues<NumericValue>>,
    listB: List<DefaultValues<NumericValue>>,
  ): List<DefaultValues<NumericValue>> {
    return if (pairs.isEmpty()) {
      combiner.applyOperation(
        PrimitiveOperation.Op.MAX,
        listA,
        listB,
      )
    } else {
      val pair = pairs.first()
      val splitA = splitList(
        listA,
        pair.count,
      )
      val splitB = splitList(
        listB,
        pair.count,
      )

      val combined = combiner.applyOperation(
        pair.op,
        splitA.first,
        splitB.first,
      )

      // Each command adds one level of recursion, and the slices are concatenated in command
      // order, so result positions line up with the input positions.
      combined + combineOperations(
        combiner,
        pairs.drop(1),
        splitA.second,
        splitB.second,
      )
    }
  }

  /**
   * Returns null when the merge is Empty or has empty content, which lets callers drop the entry.
   * commands is the list inherited from the nearest ancestor that had one.
   */
  private fun combineNodes(
    join: Combination,
    a: DefaultValues<CRDTStateValue>,
    b: DefaultValues<CRDTStateValue>,
    commands: List<PrimitiveOperation>?,
  ): DefaultValues<CRDTStateValue>? {
    val merged = DefaultValues.combine(
      join,
      a,
      b,
    ) { a, b ->
      val fallbackCommands = a.commands
      val bs = b.commands
      // The command lists match only when both are null, or when both are non-null and equal.
      // Anything else falls through to the Failure below.
      val mc = if (fallbackCommands == null) {
        bs == null
      } else {
        if (bs != null) fallbackCommands == bs else false
      }
      if (mc) {
        // A node's own commands override the inherited ones, and this choice is passed down so
        // that deeply nested Ops use the nearest command list.
        val fbc = a.commands ?: commands
        val mergedValues = when (val payloadA = a.content) {
          is StateContent.Groups -> {
            when (val payloadB = b.content) {
              is StateContent.Groups -> {
                // Each pair of nested states, either of which may be absent, is merged through
                // join.combineValues, which recurses into combineNodes. The merged group is then
                // normalized.
                val value = combineGroups(
                  payloadA.value,
                  payloadB.value,
                ) { sta, stb ->
                  join.combineValues(
                    sta?.value,
                    stb?.value,
                  ) { a, b -> combineNodes(join, a, b, fbc) }
                    ?.let { CRDTState(it) }
                }.map { value -> StateContent.Groups(value.normalized()) }
                value
              }

              else -> DefaultValues.Failure("non matching payloads")
            }
          }

          is StateContent.NumericGroups -> {
            when (val payloadB = b.content) {
              is StateContent.NumericGroups -> {
                val value = combineGroups(
                  payloadA.value,
                  payloadB.value,
                ) { sta, stb ->
                  join.combineValues(
                    sta?.value,
                    stb?.value,
                  ) { a, b -> combineNodes(join, a, b, fbc) }
                    ?.let { CRDTState(it) }
                }.map { value -> StateContent.NumericGroups(value.normalized()) }
                value
              }

              else -> DefaultValues.Failure("non matching payloads")
            }
          }

          is StateContent.Ops -> {
            when (val payloadB = b.content) {
              is StateContent.Ops -> {
                // With no commands at all, every element is combined with MAX.
                val result =
                  combineOperations(
                    join,
                    fbc ?: kotlin.collections.emptyList(),
                    payloadA.value,
                    payloadB.value,
                  )

                // trim off trailing empties
                val last = result.dropLastWhile { it is DefaultValues.Empty }

                DefaultValues.Success(StateContent.Ops(last))
              }

              else -> DefaultValues.Failure("non matching payloads")
            }
          }
        }
        // The result keeps a's own commands, which may be null, rather than the inherited fbc.
        mergedValues.map { CRDTStateValue(commands = a.commands, content = it) }
      } else {
        DefaultValues.Failure("Non matching primitive strings")
      }
    }

    val merged2 =
      if (merged == DefaultValues.Empty || merged.value()?.content?.isEmpty() == true) {
        null
      } else {
        // Non-empty results keep their commands, and their content is passed through clean().
        val clean = merged.value()?.content as? StateContent.Ops
        val content = if (clean?.isEmpty() == true) {
          if (merged.value()?.commands != null) {
            merged.map { CRDTStateValue(commands = it.commands, content = it.content.clean()) }
          } else {
            DefaultValues.Empty
          }
        } else {
          merged.map { CRDTStateValue(commands = it.commands, content = it.content.clean()) }
        }
        content
      }

    return merged2
  }

  /* Merges two maps key by key; entries merged to null are dropped and an empty result becomes null */
  private fun <K : Comparable<K>> combineMaps(
    fn: (CRDTState?, CRDTState?) -> CRDTState?,
    map1: Map<K, CRDTState>,
    map2: Map<K, CRDTState>,
  ): java.util.HashMap<K, CRDTState>? {
    // Both maps are turned into key-sorted lists because mergeSortedPairs walks them in step.
    val map1List = map1.toSortedList()
    val map2List = map2.toSortedList()
    val mergedList: List<Pair<K, CRDTState?>> = mergeSortedPairs(
      fn,
      map1List,
      map2List,
    )
    // Sized to the number of merged pairs with load factor 1.0, so all entries fit without a
    // resize.
    val mergedMap = java.util.HashMap<K, CRDTState>(mergedList.size, 1.0f)
    // Keys whose merge returned null are left out, so a fully emptied map makes the function
    // return null.
    mergedList.forEach { (first, second) -> if (second != null) mergedMap.put(first, second) }
    return if (mergedMap.isEmpty()) {
      null
    } else {
      mergedMap
    }
  }

  private fun <K : Comparable<K>, V> Map<K, V>.toSortedList(): MutableList<Pair<K, V>> {
    val list = java.util.ArrayList<Pair<K, V>>(size)
    this.forEach(MungerImplToListAndSortClosure(list))

    // Lists with zero or one entry are already ordered, so the sort is skipped.
    if (list.size > 1) {
      list.sortWith(PairComparator())
    }
    return list
  }

  // Merges two key-sorted lists; the merged pairs are appended in ascending key order
  private fun <K : Comparable<K>> mergeSortedPairs(
    merge: (CRDTState?, CRDTState?) -> CRDTState?,
    a: List<Pair<K, CRDTState?>>,
    b: List<Pair<K, CRDTState?>>,
  ): MutableList<Pair<K, CRDTState?>> {
    // Requires both lists in ascending key order. For example, keys [1,3] and [2,3] yield 1 as
    // merge(v,null), 2 as merge(null,v) and 3 as merge(v1,v2).
    val merged = java.util.ArrayList<Pair<K, CRDTState?>>(a.size + b.size)
    var i = 0
    var j = 0
    while (i < a.size && j < b.size) {
      val (k1, v1) = a[i]
      val (k2, v2) = b[j]
      when {
        k1 < k2 -> {
          merged.add(k1 to merge(v1, null))
          i++
        }

        k1 > k2 -> {
          merged.add(k2 to merge(null, v2))
          j++
        }

        else -> {
          merged.add(k2 to merge(v1, v2))
          i++
          j++
        }
      }
    }
    // Once one list runs out, the rest of the other list is merged against null.
    while (i < a.size) {
      val (k, v) = a[i]
      merged.add(k to merge(v, null))
      i++
    }
    while (j < b.size) {
      val (k, v) = b[j]
      merged.add(k to merge(null, v))
      j++
    }
    return merged
  }

  /**
   * Both groups must be the same variant, or the result is a Failure. Windowed keys and the limits
   * of CountLimit and UniqueLimit are joined with combineKeys, and a map that merges to nothing
   * yields Empty.
   */
  private fun <T : Comparable<T>> combineGroups(
    a: CRDTGroup<T>,
    b: CRDTGroup<T>,
    fn: (CRDTState?, CRDTState?) -> CRDTState?,
  ): DefaultValues<CRDTGroup<T>> {
    return when {
      (a is CRDTGroup.Unbounded) && (b is CRDTGroup.Unbounded) -> {
        combineMaps(
          fn,
          a.states,
          b.states,
        )
          ?.let { CRDTGroup.Unbounded(states = it) }
          ?.let { DefaultValues.Success(it) }
          ?: DefaultValues.Empty
      }

      (a is CRDTGroup.Windowed) && (b is CRDTGroup.Windowed) -> {
        combineMaps(
          fn,
          a.group,
          b.group,
        )
          ?.let {
            CRDTGroup.Windowed(
              combineKeys(a.key, b.key),
              it,
            )
          }
          ?.let {
            DefaultValues.Success(it)
          }
          ?: DefaultValues.Empty
      }

      (a is CRDTGroup.CountLimit) && (b is CRDTGroup.CountLimit) -> {
        // Limited groups merge only when their counts are equal, and the result keeps a's count.
        if (a.count == b.count) {
          combineMaps(
            fn,
            a.group,
            b.group,
          )
            ?.takeIf { it.isNotEmpty() }
            ?.let {
              CRDTGroup.CountLimit(
                a.count,
                combineKeys(a.limit, b.limit),
                it,
              )
            }
            ?.let { DefaultValues.Success(it) }
            ?: DefaultValues.Empty
        } else {
          DefaultValues.Failure("non matching counts")
        }
      }

      (a is CRDTGroup.UniqueLimit) && (b is CRDTGroup.UniqueLimit) -> {
        if (a.count == b.count) {
          combineMaps(
            fn,
            a.group,
            b.group,
          )
            ?.takeIf { it.isNotEmpty() }
            ?.let {
              CRDTGroup.UniqueLimit(
                a.count,
                combineKeys(a.limit, b.limit),
                it,
              )
            }
            ?.let { DefaultValues.Success(it) }
            ?: DefaultValues.Empty
        } else {
          DefaultValues.Failure("non matching counts")
        }
      }

      else -> DefaultValues.Failure("non matching group types")
    }
  }
}
