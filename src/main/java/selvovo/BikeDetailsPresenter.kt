/*
 * Drives a bike details screen. The selected bike and any cached features are read from the app
 * store once, at construction, and then pushed to the attached view together with an invite code.
 * Each network call runs on the io scheduler, delivers on the main thread and is added to
 * disposables, so nothing is requested while disposables is null. attachView shows or requests the
 * invite code. updateView shows the bike, then shows its features or fetches and caches them.
 */
package selvovo

import selvovo.view.BikeDetailsView
import app.state.AppStore
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.InviteService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import base.BasePresenter2
import logging.Logger

class BikeDetailsPresenter : BasePresenter2<BikeDetailsView>() {

    private var inviteCodeUri: String? = null
    private var bike: Bike?
    private var bikeFeatures: BikeFeatures?

    init {
        bike = AppStore.getStore().state.bikeState.selectedBike
        bikeFeatures = AppStore.getStore().state.featureState.features
    }

    /**
     * Failures of the invite deletion started in removeSelvoVo reach the view through its
     * remove-invite error.
     */
    private fun onFeaturesLoadError(e: Throwable) {
        view?.showRemoveInviteError(e)
    }

    /**
     * Needs both a selected bike and an articleNumber; without either, nothing is fetched and the
     * view gets no features. Fetch errors are only logged, not shown.
     */
    private fun loadBikeFeatures() {
        bike?.let { bike ->
            bike.articleNumber?.let { productNumber ->
                disposables?.apply {
                    add(
                            BikeService()
                                    .fetchBikeFeatures(productNumber)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ features -> onFeaturesLoaded(features) },
                                            { e -> logError(e) })
                    )
                }
            }
        }
    }

    private fun logError(e: Throwable) {
        Logger.error(e)
    }

    private fun onFeaturesLoaded(d: BikeFeatures) {
        view?.showBikeFeatures(d)
        // Caching the features lets a later updateView show them without another request.
        bikeFeatures = d
    }

    // region INVITES

    private fun requestInviteCode(bikeId: Int) {
        disposables?.apply {
            add(
                    InviteService()
                            .resetInviteCode2(bikeId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { inviteCode -> onInviteCodeLoaded(inviteCode) },
                                    { e -> onInviteCodeError(e) })
            )
        }
    }

    private fun onInviteCodeLoaded(s: String) {
        view?.showInviteCode(s)
    }

    private fun onInviteCodeError(e: Throwable) {
        view?.showInviteCodeError(e)
    }

    /**
     * The fetched URI is shown through the same view call as an invite code, but it is not kept in
     * inviteCodeUri.
     */
    fun requestInviteUri(bikeId: Int) {
        disposables?.apply {
            add(
                    InviteService()
                            .fetchInviteCodeUri(bikeId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { inviteUri -> onInviteUriLoaded(inviteUri) },
                                    { e -> onInviteUriError(e) })
            )
        }
    }

    private fun onInviteUriLoaded(s: String) {
        view?.showInviteCode(s)
    }

    private fun onInviteUriError(e: Throwable) {
        view?.showInviteCodeError(e)
    }

    fun removeSelvoVo(bikeId: Int) {
        disposables?.apply {
            add(
                    InviteService().deleteInviteCode2(bikeId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ onRetryComplete() }, { e -> onFeaturesLoadError(e) })
            )
        }
    }

    private fun onRetryComplete() {
        view?.onInviteRemoved()
    }

    // endregion

    override fun attachView(v: BikeDetailsView) {
        super.attachView(v)

        bike?.let { bike ->
            inviteCodeUri = bike.inviteCodeUri
            // A bike without an invite URI gets a fresh code from resetInviteCode2, which is shown
            // later, asynchronously, through onInviteCodeLoaded.
            inviteCodeUri ?: run {
                requestInviteCode(bike.id)
            }
            inviteCodeUri?.let { inviteUri ->
                view?.showInviteCode(inviteUri)
            }
        }
    }

    override fun updateView() {
        bike?.let {
            view?.showBike(it)
            val features = bikeFeatures
            // Features cached at construction or by an earlier load are shown directly; only null
            // features trigger a fetch.
            features?.let { view?.showBikeFeatures(it) } ?: kotlin.run {
                loadBikeFeatures()
            }
        }
    }
}
