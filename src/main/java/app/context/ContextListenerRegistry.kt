package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextListenerRegistry {

    private val listeners: MutableSet<ContextListener>

    @Volatile
    private var context: Context? = null

    init {
        // Lets attach iterate while another thread adds listeners; a listener added twice is
        // stored once.
        listeners = CopyOnWriteArraySet()
    }

    fun addListener(listener: ContextListener) {
        // Added before the context is read, so an attach running meanwhile either sees the
        // listener or has set the context read here. One read of the volatile field, so the null
        // check and the call use the same context.
        listeners.add(listener)
        val context = this.context
        if (context != null) {
            listener.onContextAvailable(context)
        }
    }

    /**
     * Listeners are kept and receive the next attached context.
     */
    fun clear() {
        context = null
    }

    fun attach(context: Context) {
        this.context = context
        for (listener in listeners) {
            listener.onContextAvailable(context)
        }
    }
}
