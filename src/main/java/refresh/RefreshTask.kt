package refresh

import android.os.Handler
import android.os.Looper
import api.ApiProvider

/**
 * One check of the periodic bike refresh: a re-sync is due when the phone is online. The answer
 * reaches [listener] on the main thread.
 */
class RefreshTask(listener: RefreshCallbackListener) {

    interface RefreshCallbackListener {
        fun onRefreshChecked(requireReSync: Boolean?)
    }

    init {
        val online = ApiProvider.isOnline()
        Handler(Looper.getMainLooper()).post { listener.onRefreshChecked(online) }
    }
}
