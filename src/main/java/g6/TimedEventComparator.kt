package g6

import tracking.TimedEvent

/** Orders RAD events by their time in the episode. */
class TimedEventComparator : Comparator<TimedEvent> {
    override fun compare(a: TimedEvent, b: TimedEvent): Int = a.timeSec.compareTo(b.timeSec)
}
