package app.subscription

/** The outcome of a request that a screen observes: its content, or the error it failed with. */
class Result<T>(private val content: T?, val error: Throwable? = null) {
    fun content(): T? = content
}
