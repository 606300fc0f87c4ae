package wi

/** The query worker's buffer of incoming events. */
class EventBuffer
