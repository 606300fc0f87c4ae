/*
 * Turns each logged AnalyticsEvent into stored lifecycle events on a coroutine, and triggers
 * upload when onSend is called. onLog maps the event to zero or more lifecycle events, builds
 * client fields once from the first of them, and stores one MercuryEvent per mapped event through
 * the EventBatcher. onSend only asks that batcher to schedule a sync.
 */
package com.obleno.obfuscated.analytics

import com.obleno.common.analytics.AnalyticsConnector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.plugin.internal.db.MercuryEvent
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

internal class MercuryAnalyticsConnector(
    dependencies: MercuryPluginDependencies) :
    AnalyticsConnector, CoroutineScope {

    private val eventScheduler = dependencies.eventScheduler
    private val mapper = dependencies.mapper
    /**
     * Because the class is a CoroutineScope with this context, launch in onLog runs on it, and the
     * dependencies set it to Dispatchers.IO.
     */
    override val coroutineContext = dependencies.coroutineContext

    override fun onLog(analyticsEvent: AnalyticsEvent) {
        launch {
            try {
                val mappedEvents = mapper.mapToLifecycleEvents(analyticsEvent)
                if (mappedEvents.isNotEmpty()) {
                    // Client fields come from the first mapped event only, and every event stored
                    // by this call shares them.
                    val clientFields = mapper.buildClientFields(analyticsEvent, mappedEvents.first())

                    val events = mappedEvents.map {
                        val mercuryEvent = AdAnalyticsHelper.mercuryPayload(it)
                        // Each row gets a fresh random UUID, a fixed event name, and both payloads
                        // as byte arrays.
                        MercuryEvent(
                            0,
                            UUID.randomUUID().toString(),
                            "sxmp_pax_beta1_media_ad_lifecycle",
                            mercuryEvent.toByteArray(),
                            clientFields.toByteArray(),
                        )
                    }
                    eventScheduler.storeEvents(events)
                }
            } catch (e: Exception) {
                // Mapping and storing failures are logged and swallowed inside the launched
                // coroutine, so nothing propagates to the caller.
                DefaultLogger.e("MercuryAnalyticsConnect", "error while mapping analytics event", e)
            }
        }
    }
    override fun onSend() {
        // Does not wait for pending onLog coroutines, so events that are still being mapped can
        // miss this sync.
        eventScheduler.scheduleSync()
    }
}
