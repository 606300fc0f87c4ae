/*
 * Holds the registered module connectors, each wrapped in a container that listens to ad managers.
 * When an ad manager or break manager is created, each current module receives that manager, and
 * its container is appended by weak reference to the manager's module listeners. Ad events and
 * errors from the manager then reach the module as module events. sendModuleEvent delivers an
 * event directly to every module.
 */
package com.ad.core.module

import app.ads.events.ModuleEventImpl
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdEvent
import com.obleno.obfuscated.adbreak2.AdBreakManager
import com.obleno.obfuscated.admanager.AdManagerImpl
import com.obleno.obfuscated.podcast.AdPodcastBreakManager
import java.lang.ref.WeakReference

/**
 * [ModuleManager] object to communicate with its ModuleConnector available on the core sdk project
 */
 object ModuleManager {

    /**
     * The strong references held here keep each container alive while managers refer to it only
     * weakly.
     */
    private val moduleContainers = ArrayList<ModuleContainer>()

    /**
     * Adapts ad manager callbacks into calls to the wrapped module's onEventReceived.
     */
    class ModuleContainer(val module: ModuleConnector) : AdManagerModuleListener {
        override fun onModuleEventReceived(
            adBaseManagerForModules: AdBaseManagerForModules,
            event: ModuleEvent
        ) {
            module.onEventReceived(event)
        }

        override fun onEventErrorReceived(
            adBaseManager: AdBaseManager,
            event: AdEvent,
            error: Error
        ) {
            // Events from a manager that does not implement AdBaseManagerForModules are dropped.
            val modules = adBaseManager as? AdBaseManagerForModules ?: return
            val ad = event.ad
            // Events carrying an ad that is not an AdDataForModules are not forwarded
            if (ad == null || ad is AdDataForModules) {
                // Error events carry the error and pass null extra ad data.
                val moduleEvent = ModuleEventImpl(event.type, modules, event.ad as? AdDataForModules, null, error)
                module.onEventReceived(moduleEvent)
            }
        }

        override fun onEventReceived(
            adBaseManager: AdBaseManager,
            event: AdEvent
        ) {
            // A manager that does not implement AdBaseManagerForModules ends the call here, so the
            // module gets nothing.
            val modules = adBaseManager as? AdBaseManagerForModules ?: return
            val ad = event.ad
            // Events carrying an ad that is not an AdDataForModules are not forwarded
            if (ad == null || ad is AdDataForModules) {
                // Normal events pass the extra ad data and no error.
                val moduleEvent = ModuleEventImpl(event.type, modules, event.ad as? AdDataForModules, event.extraAdData)
                module.onEventReceived(moduleEvent)
            }
        }
    }

    internal val moduleContainerList: ArrayList<ModuleContainer>
        get() = moduleContainers

    fun add(module: ModuleConnector) {
        synchronized(moduleContainers) {
            // Lookup uses equals, so adding an equal module a second time changes nothing.
            val moduleContainer = moduleContainers.find { it.module == module }
                if (moduleContainer == null) {
                    moduleContainers.add(ModuleContainer(module))
                }
        }
    }

    fun remove(module: ModuleConnector) {
        synchronized(moduleContainers) {
            // Keeps every container whose module is not equal to the given one, then replaces the
            // list contents with them.
            val tempArray = ArrayList<ModuleContainer>()
            moduleContainers.forEach {
                if (it.module != module) {
                    tempArray.add(it)
                }
            }
            moduleContainers.clear()
            moduleContainers.addAll(tempArray)
        }
    }

    fun removeAll() {
        synchronized(moduleContainers) {
            moduleContainers.clear()
        }
    }

    /**
     * Only modules present at this call are attached to the manager; modules added afterwards
     * never receive it.
     */
    internal fun adManagerCreatedWith(adManager: AdManagerImpl) {
        moduleContainers.forEach { container ->
            container.module.onReceivedAdBaseManagerForModules(adManager)
            adManager.moduleListeners.add(WeakReference(container))
        }
    }

    /**
     * Repeats the steps above for a break manager: each module receives it first, then its
     * container is added to the break manager's listeners.
     */
    internal fun adBaseManagerCreatedWith(adBreakManager: AdBreakManager) {
        moduleContainers.forEach { container ->
            container.module.onReceivedAdBaseManagerForModules(adBreakManager)
            adBreakManager.moduleListeners.add(WeakReference(container))
        }
    }

    /**
     * Same attachment for a podcast break manager.
     */
    internal fun adBaseManagerCreatedWith(adPodcastBreakManager: AdPodcastBreakManager) {
        moduleContainers.forEach { container ->
            container.module.onReceivedAdBaseManagerForModules(adPodcastBreakManager)
            adPodcastBreakManager.moduleListeners.add(WeakReference(container))
        }
    }

    /**
     * Unlike listener events, this reaches all modules held now, without any manager involved.
     */
    internal fun sendModuleEvent(moduleEvent: ModuleEvent) {
        moduleContainers.forEach {
            it.module.onEventReceived(moduleEvent)
        }
    }
}
