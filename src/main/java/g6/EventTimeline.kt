package g6

import tracking.TimedEvent

/**
 * The RAD events of one episode: [source] is the listening session they are stored under,
 * [eventSourceName] the source their events name, [timedEvents] the events in time order, and
 * [pendingEvents] the tracking URLs every event is still to be sent to.
 */
class EventTimeline(val eventSourceName: String, val pendingEvents: List<String>) {
    var source: String = ""
    val timedEvents: MutableList<TimedEvent> = mutableListOf()
}
