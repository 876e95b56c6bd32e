/*
 * Looks up unregistered bikes by frame number and sends the view to an email prompt, the
 * registration flow or a bike-type selection. searchBikes runs the lookup on the io scheduler and
 * delivers results on the main thread. Each emitted list replaces the bikes field, and on
 * completion routeByFrameNumber picks a screen from that list and whether the session is valid.
 * Some routes also fetch the first bike's type, which is dispatched to the store and shown with
 * bikes[0]. Each subscription is added to AppStore.disposables().
 */
package app.bike

import app.account.AccountStore
import app.action.ActionError
import app.action.BikeTypeLoadedAction
import app.logging.Logger
import app.store.AppStore
import app.view.BikeRegistrationView
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.UnregisteredBike
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.BikeTypeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BikeFrameSearchPresenter (mView: BikeRegistrationView) {
    private var view = mView
    /**
     * Shared state: storeBikes fills it, and routeByFrameNumber and applyBikeType read it,
     * including through bikes[0].
     */
    private val bikes = ArrayList<UnregisteredBike>()

    fun searchBikes(frameNumber: String) {
        val observable = BikeService()
                .searchUnregisteredBikes(frameNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { routeByFrameNumber(frameNumber) }
        val subscriber = observable.subscribe(
                { bike -> storeBikes(bike) },
                { error -> onLookupFailed(frameNumber, error) }
        )
        subscriber?.let { AppStore.disposables().add(it) }
    }

    private fun routeByFrameNumber(frameNumber: String) {
        // A missing account store or session counts as logged out.
        val isLoggedIn = AccountStore.instance()?.session()?.isValid() ?: false
        // Cases are checked in order: an empty list while logged in shows the email prompt with no
        // email, and an empty list while logged out shows registration. The later cases therefore
        // always see at least one bike.
        when {
            bikes.isEmpty() && isLoggedIn -> {
                view.showEmailPrompt(null, frameNumber)
                return
            }
            bikes.isEmpty() -> {
                view.showRegistrationFlow(frameNumber)
                return
            }
            // For example, two bikes with emails while logged in open the prompt with the first
            // bike's email only.
            bikes.all { unregisteredBike -> unregisteredBike.params?.email != null } // we have an email
                    && isLoggedIn -> { // logged in
                // Consider: should be support multiple emails?
                view.showEmailPrompt(bikes[0].params?.email, frameNumber)
                return
            }
            // Bikes that all have emails while logged out open registration and also load the
            // type. If any bike lacks an email, the else branch only loads the type.
            bikes.all { unregisteredBike -> unregisteredBike.params?.email != null } -> { // we have an email
                    // Consider: should be support multiple emails?
                view.showRegistrationFlow(frameNumber)
                // Also load the type
                loadBikeType(bikes[0].bikeTypeId)
            }
            else -> loadBikeType(bikes[0].bikeTypeId)
        }
    }

    private fun storeBikes(bikes: List<UnregisteredBike>) {
        // Clearing first means that, with two emissions, only the second list is kept.
        this.bikes.clear()
        this.bikes.addAll(bikes)
    }

    private fun onLookupFailed(frameNumber: String, t: Throwable) {
        // Any lookup failure falls back to the registration flow with the frame number that was
        // typed in, and the error itself is not used.
        view.showRegistrationFlow(frameNumber)
    }

    private fun loadBikeType(typeId: Int) {
        val observable = BikeTypeService()
                .fetchBikeType2(typeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val subscriber = observable.subscribe(
                { bikeType -> applyBikeType(bikeType) },
                { e -> reportBikeTypeError(e) }
        )
        subscriber?.let { AppStore.disposables().add(it) }
    }

    private fun reportBikeTypeError(t: Throwable) {
        // A type-fetch failure is dispatched as an ActionError and logged. The view is not told.
        AppStore.store().dispatch(ActionError(t))
        Logger.instance.error(t)
    }

    private fun applyBikeType(bikeType: BikeType) {
        AppStore.store().dispatch(BikeTypeLoadedAction(bikeType))
        // Only reached through routes that already ensured the list is non-empty.
        view.showBikeTypeSelected(bikes[0], bikeType)
    }
}
