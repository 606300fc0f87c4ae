/*
 * Builds the objects the analytics connector needs, and because every property is lazy, each is
 * created only on first read. The event batcher pulls in the configured endpoint and batch size,
 * the database and the optional WorkManager. The mapper pulls in the network observer and the
 * field encoder. The Room database is shared across the process through
 * MercuryEventDatabase.instance, so several dependency objects reuse one database.
 */
package com.obleno.obfuscated.analytics

import android.content.Context
import androidx.room.Room
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.plugin.config.ConfigMercuryAnalyticsPlugin
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import dependencies.MercuryDependencyProvider
import mercury.events.AnalyticsEventMapper
import mercury.events.ClientFieldsEncoder
import mercury.events.EventBatcher
import kotlinx.coroutines.Dispatchers
import network.NetworkObserver
import provider.AnalyticsProvider
import androidx.work.WorkManager
import kotlin.coroutines.CoroutineContext

internal class MercuryPluginDependencies(
    config: ConfigMercuryAnalyticsPlugin,
    context: Context
) : MercuryDependencyProvider {
    override val analyticsProvider by  lazy { AnalyticsProvider() }
    // Single shared database instance, created under the companion lock
    override val database by lazy {
        // The outer read skips the lock once an instance exists. The second read under the lock
        // stops two threads from each building a database.
        MercuryEventDatabase.instance ?: synchronized(MercuryEventDatabase) {
            MercuryEventDatabase.instance ?: Room.databaseBuilder(
                context.applicationContext,
                MercuryEventDatabase::class.java,
                "mercury-analytics.db",
            )
                .fallbackToDestructiveMigration().build().also{
                    MercuryEventDatabase.instance = it
                }
        }
    }
    // Null when the work manager is not configured
    private val workManager by  lazy {
        try {
            // Throws IllegalStateException when WorkManager is not initialised. The error is
            // logged and null is kept, and EventBatcher then receives that null.
            WorkManager.getInstance(context)
        } catch (e: IllegalStateException) {
            DefaultLogger.e(
                "MercuryPluginDependencies",
                "error using RemoteWorkManager. Please ensure your work manager configuration is setup correctly. ",
                e
            )
            null
        }
    }

    private val networkClient: NetworkObserver by  lazy { NetworkObserver(context) }
    override val fieldFactory: ClientFieldsEncoder by  lazy { ClientFieldsEncoder() }
    val mapper:AnalyticsEventMapper by  lazy {
        AnalyticsEventMapper(context, networkClient, fieldFactory) }
    /**
     * Reading eventScheduler forces creation of the database and of workManager.
     */
    val eventScheduler: EventBatcher by lazy {EventBatcher(config.mercuryEndpoint,database, workManager, config.eventBatchSize)}
    val coroutineContext: CoroutineContext by  lazy { Dispatchers.IO }
}
