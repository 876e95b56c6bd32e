/*
 * Exposes the selected bike's type, its theft case and a tracking link to the UI as LiveData, fed
 * by network calls and by the app store. At construction it captures the selected bike and the
 * store's current theft case, then subscribes to the dealer slice of the store. onStateChanged
 * publishes each newly loaded theft case and, for linkable cases, starts a tracking-link request.
 * loadBikeType is called separately and both records the result in the store and posts it.
 */
package app.theft

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.ActionError
import app.action.BikeTypeLoadedAction
import app.action.DealersRequestedAction
import app.state.DealerState
import app.state.AppStore
import app.store.StoreSubscriber
import app.util.Logger
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeType
import com.privalio.ctkit.sdk.data.TheftCase
import com.privalio.ctkit.sdk.service.BikeTypeService
import com.privalio.ctkit.sdk.service.TheftCaseService
import io.reactivex.android.schedulers.AndroidSchedulers

class TheftCaseEditViewModel : BaseViewModel(), StoreSubscriber<DealerState> {

    /**
     * Read once at construction, so later changes to the store's selected bike are not seen here.
     */
    private val bike: Bike? = AppStore.store.state.bikeState.selectedBike
    private var theftCaseId: Int? = null
    private var theftCase: TheftCase? = null
    private var trackingUrl: String? = null
    private val bikeTypeLiveData = MutableLiveData<BikeType>()
    private val theftCaseLiveData = MutableLiveData<TheftCase>()
    private val trackingUrlLiveData = MutableLiveData<String>()

    init {
        // Seeding the cached case from the store means a later state carrying an equal theft case
        // is not posted again.
        theftCaseId = AppStore.store.state.dealerState.theftCase?.id
        theftCase = AppStore.store.state.dealerState.theftCase
        subscribeToStore()

    }

    private fun logAndReportError(t: Throwable) {
        AppStore.store.dispatch(ActionError(t))
        Logger.instance.logError(t)
    }

    fun getBikeTypeLiveData(): LiveData<BikeType> {
        return bikeTypeLiveData
    }

    fun getTheftCaseLiveData(): LiveData<TheftCase> {
        return theftCaseLiveData
    }

    fun getTrackingUrlLiveData(): LiveData<String> {
        return trackingUrlLiveData
    }

    fun notifyBikeSelected() {
        bike?.let { bike ->
            AppStore.store.dispatch(DealersRequestedAction(bike.id))
        }
    }

    private fun subscribeToStore() {
        AppStore.store.subscribe(this) { it.select { it.dealerState } }
    }

    private fun unsubscribeFromStore() {
        AppStore.store.unsubscribe(this)
    }

    private fun fetchTrackingLink(theftcaseId: Int) {
        val d = TheftCaseService().createTheftCaseLink2(theftcaseId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    trackingUrl = it.url
                    trackingUrlLiveData.setValue(it.url)
                }, {
                    Logger.instance.logError(it)
                })
        d?.let { disposables.add(it) }
    }

    fun getBike(): Bike? {
        return bike
    }

    fun loadBikeType() {
        // With no selected bike, the fixed article number on this line is queried instead.
        val articleNumber = bike?.articleNumber ?: "9999999"
        val d = BikeTypeService().fetchBikeTypeByArticleNumber(articleNumber)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AppStore.store.dispatch(BikeTypeLoadedAction(it))
                    this.bikeTypeLiveData.setValue(it)
                }, {
                    logAndReportError(it)
                })

        d?.let { disposables.add(it) }
    }

    override fun onStateChanged(state: DealerState) {
        // Acts only on a settled, loaded state; a different case replaces the cached one, while a
        // null case leaves everything as it was.
        if (state.isLoading == false && state.isLoaded) {
            if (state.theftCase != this.theftCase) {
                state.theftCase?.let {
                    this.theftCaseId = it.id
                    this.theftCase = it
                    // trackingUrl stays null until a link request succeeds, so after a failure the
                    // next new linkable case tries again, and after a success no further link is
                    // fetched.
                    val fetchTrackingLink = it.linkable && trackingUrl == null
                    if (fetchTrackingLink) {
                        fetchTrackingLink(it.id)
                    }
                    this.theftCaseLiveData.setValue(it)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops store callbacks from reaching a cleared view model.
        unsubscribeFromStore()
    }

}
