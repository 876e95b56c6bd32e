/*
 * Keeps a usage counter in an AtomicInteger so that reads and resets are thread-safe. resetUsage
 * zeroes it and writes a log entry.
 */
package video

import app.logging.Logger
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class VideoUsageControl(private val executor: Executor) {
    private val usageCount: AtomicInteger = AtomicInteger(0)

    val usage: Int
        get() = usageCount.get()

    fun resetUsage() {
        usageCount.set(0)
        Logger.log("VideoUsageControl", "resetDirectly: mVideoUsage reset!")
    }
}
