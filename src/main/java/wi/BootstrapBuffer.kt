package wi

/** The query worker's buffer of events replayed at bootstrap. */
class BootstrapBuffer
