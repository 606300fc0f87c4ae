package network

import com.ad.core.utils.phone.URLDataTask
import java.util.concurrent.locks.ReentrantLock

/**
 * The requests in flight, so they can be cancelled together; guarded by [lock].
 */
class TaskRegistry(
    val lock: ReentrantLock = ReentrantLock(),
    val tasks: MutableList<URLDataTask> = mutableListOf()
)
