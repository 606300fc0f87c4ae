package com.obleno.datacollector

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Transitions waiting for the next polling upload: items are sent once and then dropped, pending
 * ones (still open) are sent with every poll until they move to items.
 */
class TransitionManager {
    val items: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()
    val pending: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()
}
