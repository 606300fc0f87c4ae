package shared

import com.welredor.queryengine.state.DefaultValues

/** The state of a query that keeps none. */
class UnitState(private val unit: Unit) : () -> DefaultValues<Unit> {
    override fun invoke(): DefaultValues<Unit> = DefaultValues.Success(unit)
}
