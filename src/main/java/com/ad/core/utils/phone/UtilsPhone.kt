package com.ad.core.utils.phone

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Creative
import com.ad.core.utils.common.extension.toTimeInSeconds
import com.obleno.common.AdPlayer
import com.obleno.common.log.DefaultLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object UtilsPhone {
    fun getErrorEventTypeFromPlayer(adPlayer: AdPlayer?): AdEvent.Type {
        // A null player never reports FAILED, so it maps to the generic error type.
        val isCurrentFailed = adPlayer?.status() == AdPlayer.Status.FAILED
        if (isCurrentFailed) {
            return AdEvent.Type.State.PlaybackError
        }
        return AdEvent.Type.Other.Error
    }

    fun getSkipOffsetFromStr(creative: Creative?, duration: Double?): Double? {
        // An absolute skip offset is tried first. If it yields null, the offset is resolved
        // against the duration, which lets a relative offset depend on the ad length. Both
        // creative and duration may be null, giving null.
        val skipoffset = creative?.linear?.skipoffset.toTimeInSeconds() ?: creative?.linear?.skipoffset.toTimeInSeconds(duration)

        return skipoffset
    }

    fun isDebuggable(): Boolean {
        // Only the debuggable bit of the flags is tested. A missing context or applicationInfo
        // counts as not debuggable.
        return AdSDK.applicationContext?.applicationInfo?.let { 0 != it.flags and ApplicationInfo.FLAG_DEBUGGABLE } ?: false
    }

    /**
     * Checks if the current thread is the main (UI) thread. If not, it either throws
     * an exception in a debuggable environment or logs an error in a production environment.
     * The block of code is then executed on the main thread.
     *
     * @param block The suspending lambda function to execute on the main thread.
     * @return The result of the executed block.
     */
    fun <T> runIfOnMainThread(block: suspend CoroutineScope.() -> T): T {
        return if (Looper.getMainLooper() == Looper.myLooper()) {
            // Already on the main thread, run the block directly.
            runBlocking {
                // runBlocking here runs on the main thread itself, so the main thread stays
                // blocked until every suspension inside the block resumes.
                block(this)
            }
        } else {
            // Not on the main thread. Handle based on build type.
            val exception = RuntimeException("This method should be called on the main thread")
            if (isDebuggable()) {
                // Debuggable builds fail fast on a wrong-thread call. Release builds fall through
                // to run the block anyway.
                throw exception
            } else {
                // In release/production, log the error and execute anyway to prevent a crash.
                DefaultLogger.e("Utils", "This method should be called on the main thread", exception, false)

                // Execute the block on the main thread from any other coroutine context.
                runBlocking {
                    // The block runs on the main looper while this thread waits in runBlocking. If
                    // the main thread is itself blocked waiting on this thread, neither can
                    // proceed.
                    withContext(Handler(Looper.getMainLooper()).asCoroutineDispatcher("MainThreadHandlerDispatcher")){
                        block(this)
                    }
                }
            }
        }
    }
    /**
     * Executes a suspending lambda on the main thread and blocks until it completes.
     *
     * This is a blocking call.
     *
     * @param block The suspending lambda to execute on the main thread.
     * @return The result of the executed block.
     */
    @Throws(InterruptedException::class)
    fun <T> runOnMainThread(block: suspend CoroutineScope.() -> T): T {
        // Blocks the calling thread until the block completes, whichever thread that is.
        return runBlocking {
            // Check if we are already on the main thread to avoid unnecessary context switching.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                block(this)
            } else {
                // If not on the main thread, withContext switches to it,
                // executes the block, and then switches back to the original dispatcher.
                withContext(Handler(Looper.getMainLooper()).asCoroutineDispatcher("MainThreadHandlerDispatcher")) {
                    block(this)
                }
            }
        }
    }
}
