/*
 * Defines four primitive operations, each an immutable data class that pairs a fixed Op tag with a
 * count defaulting to 1. Code can read the tag through op and the count through count. withCount
 * returns a changed copy, so no instance is ever changed in place.
 */
package com.welredor.queryengine.state

public sealed interface PrimitiveOperation {
  public val op: Op
  public val count: Int
  /**
   * Returns a new instance of the same kind with count n. The receiver stays unchanged, and n has
   * no range check, so zero or negative values are accepted.
   */
  public fun withCount(n: Int): PrimitiveOperation

  /**
   * op is a body property, not a constructor parameter, so equals, hashCode and copy depend on
   * count alone. Add(2) equals Add(2), but a Mul(2) never equals an Add(2) because they are
   * different classes.
   */
  public data class Add(override val count: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.ADD
    override fun withCount(n: Int): PrimitiveOperation = this.copy(count = n)
    /**
     * Replaces the generated toString to show the count as n, for example Add(n=3).
     */
    override fun toString(): String = "Add(n=$count)"
  }

  public data class Mul(override val count: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.MUL
    override fun withCount(n: Int): PrimitiveOperation = this.copy(count = n)
    override fun toString(): String = "Mul(n=$count)"
  }

  public data class Max(override val count: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.MAX
    override fun withCount(n: Int): PrimitiveOperation = this.copy(count = n)
    override fun toString(): String = "Max(n=$count)"
  }

  public data class Min(override val count: Int = 1) : PrimitiveOperation {
    override val op: Op = Op.MIN
    override fun withCount(n: Int): PrimitiveOperation = this.copy(count = n)
    override fun toString(): String = "Min(n=$count)"
  }

  /**
   * Tags that name the primitive kind, and each subclass above reports exactly one of them.
   */
  public enum class Op {
    ADD,
    MUL,
    MAX,
    MIN
  }
}
