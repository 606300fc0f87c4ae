package app.rx2

import io.reactivex.Scheduler

/** Makes the script engines of the state-sync engine, and the scheduler they run on. */
interface EngineFactory {
    fun scheduler(): Scheduler

    fun createEngine(version: Int): JsEngine
}
