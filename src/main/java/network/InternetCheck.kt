package network

import android.os.Handler
import android.os.Looper

/** Checks whether the phone is online; the answer reaches [callback] on the main thread. */
class InternetCheck(callback: Callback) {

    interface Callback {
        fun onResult(isConnected: Boolean?)
    }

    init {
        val online = ApiProvider.isOnline()
        Handler(Looper.getMainLooper()).post { callback.onResult(online) }
    }
}
