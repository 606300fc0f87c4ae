package dependencies

import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import mercury.events.ClientFieldsEncoder
import provider.AnalyticsProvider

/** What the Mercury analytics plugin is built from. */
interface MercuryDependencyProvider {
    val analyticsProvider: AnalyticsProvider
    val database: MercuryEventDatabase
    val fieldFactory: ClientFieldsEncoder
}
