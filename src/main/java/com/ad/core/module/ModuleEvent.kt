package com.ad.core.module

import com.ad.core.adBaseManager.AdEvent

/**
 * [ModuleEvent] contains info for events that are sent to AdModuleSdk modules
 */
 interface ModuleEvent : AdEvent {
    /**
     * The manager that raised the event, so a module can react without keeping its own reference.
     */
    val adBaseManagerForModules: AdBaseManagerForModules

    /**
     * The [AdDataForModules] attached to this event.
     */
    override val ad: AdDataForModules?

    /**
     * Attaches an error
     */
    val error: Error?
}
