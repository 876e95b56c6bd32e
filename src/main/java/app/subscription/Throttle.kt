package app.subscription

import android.os.SystemClock

// The last run time lives in the companion so that it is shared by all instances
class Throttle(private val intervalMs: Int = 350) {

    /**
     * Returns true only when method actually ran.
     */
    fun runThrottled(method: () -> Unit): Boolean {
        return if (isReady(intervalMs)) {
            method()
            true
        } else {
            false
        }
    }

    private fun isReady(interval: Int): Boolean {
        return if (SystemClock.elapsedRealtime() - lastRunTime < interval) {
            false
        } else {
            // The timestamp moves only on a run, so rejected calls do not extend the wait.
            // elapsedRealtime is monotonic, so wall-clock changes do not affect it.
            lastRunTime = SystemClock.elapsedRealtime()
            true
        }
    }

    companion object {
        /**
         * Starting at 0 lets the first call run once 350 ms have passed since boot.
         */
        private var lastRunTime: Long = 0
    }
}
