package tracking

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.obleno.common.AdPlayer

/**
 * Tracks the playhead of the ad being played, in seconds, and reports it to its listener every
 * [INTERVAL_MILLIS] while running. The playhead advances with the clock while the tracker runs and
 * is not paused, and stands still while the player buffers.
 */
class ProgressTracker(private val adPlayer: AdPlayer?) {

    interface Listener {
        fun onProgress(progress: Double)
        fun onTrackerEvent() {}
    }

    private var listener: Listener? = null
    val handler = Handler(Looper.getMainLooper())
    var isRunning = false
    private var paused = false
    private var position = 0.0
    private var lastUptime = 0L

    val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            tick()
            listener?.onTrackerEvent()
            if (isRunning) handler.postDelayed(this, INTERVAL_MILLIS)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Starts reporting from [offsetSeconds]; a tracker already running is restarted.
     */
    @JvmOverloads
    fun start(offsetSeconds: Double = 0.0) {
        handler.removeCallbacks(tickRunnable)
        position = offsetSeconds
        lastUptime = SystemClock.uptimeMillis()
        paused = false
        isRunning = true
        handler.postDelayed(tickRunnable, INTERVAL_MILLIS)
    }

    fun stop() {
        advance()
        handler.removeCallbacks(tickRunnable)
        isRunning = false
    }

    fun pause() {
        advance()
        paused = true
    }

    fun resume() {
        lastUptime = SystemClock.uptimeMillis()
        paused = false
    }

    /**
     * Puts the playhead back to 0 for the next ad; a running tracker keeps running.
     */
    fun reset() {
        paused = false
        setPosition(0.0)
    }

    fun release() {
        stop()
        listener = null
    }

    /**
     * Brings the playhead up to date and reports it.
     */
    fun tick() {
        advance()
        listener?.onProgress(position)
    }

    fun updateProgress(progress: Double) {
        setPosition(progress)
        listener?.onProgress(position)
    }

    fun setPosition(progress: Double) {
        position = progress
        lastUptime = SystemClock.uptimeMillis()
    }

    private fun advance() {
        val now = SystemClock.uptimeMillis()
        if (isRunning && !paused && adPlayer?.status() != AdPlayer.Status.BUFFERING) {
            position += (now - lastUptime) / 1000.0
        }
        lastUptime = now
    }

    companion object {
        const val INTERVAL_MILLIS = 250L
    }
}
