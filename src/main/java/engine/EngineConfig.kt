package engine

/** Settings of a state-sync engine. */
class EngineConfig
