package selvovo.view

import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures

/**
 * The share screen, as selvovo.BikeDetailsPresenter sees it. The presenter's names (show..., on
 * InviteRemoved) lead to the screen's own: a code or link is ready, its load failed, the link was
 * removed (the screen shows the plain invite link again), the removal failed.
 */
interface BikeDetailsView {
    fun showBike(bike: Bike)
    fun onBikeFeatures(features: BikeFeatures)
    fun onInvitationReady(invitationUrl: String)
    fun onLoadError(t: Throwable)
    fun onLinkLoaded()
    fun onError(t: Throwable)

    fun showBikeFeatures(features: BikeFeatures) = onBikeFeatures(features)
    fun showInviteCode(code: String) = onInvitationReady(code)
    fun showInviteCodeError(e: Throwable) = onLoadError(e)
    fun onInviteRemoved() = onLinkLoaded()
    fun showRemoveInviteError(e: Throwable) = onError(e)
}
