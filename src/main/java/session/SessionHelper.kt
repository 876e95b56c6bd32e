package session

import androidx.fragment.app.Fragment
import app.bike3.loadBikeDetails
import app.store.AppStore

/**
 * A purchase session in the subscription web app: attached while the web app is open for a bike
 * without a connectivity subscription, released when it closes. Releasing loads the subscriptions
 * of the rider's bikes again, so a subscription bought there takes effect in the app.
 */
class SessionHelper {

    private var fragment: Fragment? = null

    fun attach(fragment: Fragment) {
        this.fragment = fragment
    }

    fun release() {
        fragment ?: return
        fragment = null
        loadBikeDetails(AppStore.state.bikeState.bikes, AppStore.dispatch)
    }
}
