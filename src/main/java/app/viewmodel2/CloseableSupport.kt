package app.viewmodel2

/** The monitor that [CloseableRegistry] locks on. */
internal class LockObject

internal fun closeResource(closeable: AutoCloseable) = closeable.close()
