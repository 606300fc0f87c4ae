package com.obleno.core.zc

import com.obleno.core.zc.model.ZCConfig
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's remote configuration and the installation it is kept for; listeners hear each new
 * configuration.
 */
object ZCManager {

    var installationId: String? = null

    /** Setting a new configuration tells the listeners. */
    var zcConfig: ZCConfig = ZCConfig()
        set(value) {
            field = value
            listeners.forEach { it.get()?.onReceiveZCEvent(value, ZCEventType.CONFIG_UPDATED) }
        }

    private val listeners = CopyOnWriteArrayList<WeakReference<ZCManagerListener>>()

    fun addListener(listener: ZCManagerListener) {
        listeners.removeAll { it.get() == null }
        if (listeners.none { it.get() == listener }) listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: ZCManagerListener) {
        listeners.removeAll { it.get() == null || it.get() == listener }
    }
}
