/*
 * In-process event bus: receivers register under unique names, and sendEvent delivers an event
 * either by name or to every receiver through the reserved ALL target. One lock on the receivers
 * map guards registration, removal and delivery.
 */
package com.ad.core.router

object PSP {
    // ------- STRING FIELDS ---------

    // TARGET FIELDS
    const val TARGET_NAME_ALL = "ALL"

    interface ReceiverInterface {
        fun onEventReceived(senderName: String, event: String, payload: Map<String, Any?>?)
    }

    // ----------- FIELDS -------------

    private val receivers = mutableMapOf<String, ReceiverInterface>()

    // ------------ METHODS -----------
    fun register(name: String, receiver: ReceiverInterface): Boolean {
        if (name == TARGET_NAME_ALL) {
            return false
        }
        synchronized(receivers) {
            // A name that is already taken is left untouched and false is returned, so replacing a
            // receiver needs unregister first.
            if (receivers[name] == null) {
                receivers[name] = receiver
                return true
            }
            return false
        }
    }

    fun unregister(name: String): Boolean {

        if (name == TARGET_NAME_ALL) {
            return false
        }

        synchronized(receivers) {
            return (receivers.remove(name) != null)
        }
    }

    fun sendEvent(targetName: List<String>, senderName: String, event: String, payload: Map<String, Any?>) {

        // Callbacks run on the sender's thread while the lock is held; targets ["ALL","a"] reach
        // receiver a twice, and unknown names are skipped.
        synchronized(receivers) {

            for (n in targetName) {
                if (n == TARGET_NAME_ALL) {
                    for (receiver in receivers.values) {
                        receiver.onEventReceived(senderName, event, payload)
                    }
                } else {
                    val receiver = receivers[n] ?: continue
                    receiver.onEventReceived(senderName, event, payload)
                }
            }
        }
    }
}
