/*
 * Handles the police step of a theft report: it requests a shareable theft-case link and sends a
 * police report number to the backend. Both requests run on the IO scheduler, deliver on the main
 * thread and only log failures. Results reach the UI through policeLinkLiveData and reach other
 * parts of the app through store actions.
 */
package app.theft

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.DealersRequestedAction
import app.action.TheftCaseLoadedAction
import app.state.AppStore
import app.util.Logger
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.service.TheftCaseService
import io.reactivex.android.schedulers.AndroidSchedulers

class TheftPoliceViewModel : BaseViewModel() {

    private val bike: Bike? = AppStore.store.state.bikeState.selectedBike

    private val policeLinkLiveData = MutableLiveData<String>()

    fun fetchPoliceLink(theftcaseId: Int) {
        val d = TheftCaseService().createTheftCaseLink2(theftcaseId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    policeLinkLiveData.setValue(it.url)
                    // After the link arrives, dealers for the selected bike are requested again;
                    // with no selected bike nothing is dispatched.
                    bike?.let { bike ->
                        AppStore.store.dispatch(DealersRequestedAction(bike.id))
                    }

                }, {
                    Logger.instance.logError(it)
                })
        d?.let { disposables.add(it) }
    }

    fun getPoliceLinkLiveData(): LiveData<String> {
        return policeLinkLiveData
    }

    fun reportToPolice(policeId: String) {
        // The case id comes from the store, not from a parameter; with no theft case loaded no
        // request is made.
        val theftCaseId = AppStore.store.state.dealerState.theftCase?.id
        theftCaseId?.let { theftCaseId ->
            val d = TheftCaseService().patchTheftCase2(theftCaseId, policeId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.instance.log("theftCase Patched !")
                        // The patched case returned by the server replaces the stored one.
                        AppStore.store.dispatch(TheftCaseLoadedAction(it))
                    }, {
                        Logger.instance.logError(it)
                    })
            disposables.add(d)
        }


    }
}
