/*
 * Fills an EventTimeline from raw event maps once a source string arrives. Each map that has an
 * eventTime entry becomes a TimedEvent, and the list is kept sorted with TimedEventComparator. The
 * callback then reports whether the timeline holds both timed and pending events.
 */
package com.obleno.obfuscated.timeline

import com.ad.core.utils.common.extension.toTimeInMiliSeconds
import g6.EventTimeline
import g6.TimedEventComparator
import tracking.TimedEvent
import java.util.concurrent.atomic.AtomicReference

internal class EventTimelineParser(private val rawEvents: AtomicReference<List<Map<*, *>>?>, private val timeline: EventTimeline, sourceName: String, private val callback: (Boolean) -> Unit): (String) -> Unit {
    override fun invoke(source: String) {
        timeline.source = source
        // rawEvents must already hold a list, or the !! throws.
        for (timedEvent in rawEvents.get()!!) {
            val time = timedEvent["eventTime"]
            if (time != null) {
                val eventTime = time.toString().toTimeInMiliSeconds()
                // Milliseconds become seconds, so 1500 gives 1.5, and an unparseable time gives
                // 0.0.
                val eventTimeInSeconds = if (eventTime == null) 0.0 else eventTime.toDouble() / 1000;
                val attributes = timedEvent.filterKeys { it != "eventTime"  }
                timeline.timedEvents.add(TimedEvent(eventTimeInSeconds, time.toString(), timeline.eventSourceName, attributes))
                val list = timeline.timedEvents
                // Sorting after each add keeps the list ordered throughout the loop.
                if (list.size > 1) {
                    list.sortWith(TimedEventComparator())
                }
            }
        }
        callback(timeline.timedEvents.size > 0 && timeline.pendingEvents.size > 0)
    }
}
