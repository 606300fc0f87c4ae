/*
 * Completion wrapper that removes the finished task from the registry's tasks under the registry
 * lock, then forwards the result to the wrapped callback.
 */
package com.obleno.obfuscated.utils

import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import kotlin.concurrent.withLock
import network.TaskRegistry

internal class TaskRemovalCallback(
    private val registry: TaskRegistry,
    private val callback: (ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit
) : Function2<URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>, Unit> {

    override fun invoke(task: URLDataTask, result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        registry.lock.withLock {
            registry.tasks.remove(task)
        }
        // The callback runs outside the lock, so its work does not hold up other registry users.
        callback(result)
    }
}
