/*
 * Turns a (listenerID, limitAdTracking) callback into a new outside-ad-break PollingCollector on
 * the collector, then sends the change notification and runs onComplete.
 */
package com.obleno.obfuscated.deviceinfo

/**
 * Collector start callback — handles the async listenerID response.
 */
class CollectorStartCallback(
    private val collector: AdBreakCollector,
    private val onComplete: (() -> Unit)?
) : Function2<String?, Boolean, Unit> {

    override fun invoke(listenerID: String?, limitAdTracking: Boolean) {
        // The new collector is assigned before onCollectorChanged and onComplete run. Modules
        // start as null, so its uploads carry no ad information.
        collector.pollingCollector = PollingCollector(
            modules = null,
            listenerId = listenerID,
            limitAdTracking = limitAdTracking,
            type = AdBreakCollector.CollectionPhase.OUTSIDE_AD_BREAK
        )
        AdBreakCollector.onCollectorChanged(collector)
        onComplete?.invoke()
    }
}
