package logging

import timber.log.Timber

/**
 * The app's logger, reached under several names (log.Logger, app.logging.Logger, app.util.Logger,
 * app.log.Logger, app.store.Logger, logging.L): all of them are this object. Messages go to
 * Timber, which App plants.
 */
object Logger {

    @JvmStatic
    val instance: Logger
        get() = this

    fun log(message: String) = Timber.i(message)

    fun log(tag: String, message: String) = Timber.tag(tag).i(message)

    fun log(t: Throwable) = Timber.w(t)

    fun d(message: String) = Timber.d(message)

    fun d(t: Throwable) = Timber.d(t)

    fun debug(message: String) = Timber.d(message)

    fun debug(t: Throwable) = Timber.d(t)

    fun info(message: String) = Timber.i(message)

    fun w(message: String) = Timber.w(message)

    fun warn(message: String) = Timber.w(message)

    fun warn(t: Throwable) = Timber.w(t)

    fun e(message: String) = Timber.e(message)

    fun e(t: Throwable) = Timber.e(t)

    fun error(t: Throwable) = Timber.e(t)

    fun error(message: String) = Timber.e(message)

    fun logError(t: Throwable) = Timber.e(t)

    fun logException(t: Throwable) = Timber.e(t)
}

/** Short name of [Logger]. */
typealias L = Logger
