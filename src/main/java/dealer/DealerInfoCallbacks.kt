package dealer

import com.privalio.ctkit.sdk.data.LatLong

/** The dealer info card: a contact row (tag: its label) was tapped, the card's action, close, maps. */
interface DealerInfoCallbacks {
    fun onLinkClicked(tag: String, value: String)
    fun onFinished()
    fun closeAndPopToFragment()
    fun openInMaps(ll: LatLong?)
}
