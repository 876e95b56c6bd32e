package app.context

import android.content.Context

/** Told by [ContextListenerRegistry] once a context is attached. */
interface ContextListener {
    fun onContextAvailable(context: Context)
}
