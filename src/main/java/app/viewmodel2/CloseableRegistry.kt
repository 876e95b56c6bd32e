/*
 * Collects AutoCloseable resources under string keys and closes all of them once, on close. After
 * closing, every newly added resource is closed immediately instead of being stored. Adding a key
 * that is already in use closes the resource it replaces.
 */
package app.viewmodel2

class CloseableRegistry {

    private val lock = LockObject()
    private val closeables = mutableMapOf<String, AutoCloseable>()
    private val closeablesSet = mutableSetOf<AutoCloseable>()

    @Volatile
    private var closed = false

    /**
     * Exceptions from closing are rethrown wrapped in RuntimeException.
     */
    private fun closeWrapped(closeable: AutoCloseable?) {
        if(closeable != null) {
            try {
                closeResource(closeable)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    fun addCloseable(key: String, closeable: AutoCloseable) {
        if(closed) {
            closeWrapped(closeable)
            return
        }
        // Under the lock, put returns the resource previously stored under the key, which is then
        // closed; if close won the race, the new resource is closed instead.
        val closeableInner = synchronized(lock) { if(closed) closeable else closeables.put(key, closeable) }
        closeWrapped(closeableInner)
    }

    /**
     * The unlocked check skips the lock when already closed, and the locked check stops two
     * callers from both closing.
     */
    fun close() {
        if(closed) return

        synchronized(lock) {
            if(closed) return
            closed = true
            closeables.values.forEach { closeWrapped(it) }
            closeablesSet.forEach { closeWrapped(it) }
            closeablesSet.clear()
        }

    }

    fun <T : AutoCloseable> getCloseable(key: String): T? {
        val closeable = synchronized(lock) {
            closeables[key]
        }
        return closeable as? T
    }
}
