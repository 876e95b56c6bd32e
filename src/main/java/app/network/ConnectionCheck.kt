package app.network

import api.ApiProvider
import android.os.Handler
import android.os.Looper

/** Tells [listener], on the main thread, whether the phone is online. */
class ConnectionCheck(listener: Listener) {

    interface Listener {
        fun onResult(b: Boolean?)
    }

    init {
        val online = ApiProvider.isOnline()
        Handler(Looper.getMainLooper()).post { listener.onResult(online) }
    }
}
