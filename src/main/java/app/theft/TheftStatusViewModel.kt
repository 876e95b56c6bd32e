/*
 * Closes a theft case with a given reason and reports the outcome through closeSucceeded: true on
 * success, false on failure.
 */
package app.theft

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.action.BikeSelected
import app.util.Logger
import base.BaseViewModel
import com.privalio.ctkit.sdk.service.TheftCaseService
import io.reactivex.android.schedulers.AndroidSchedulers
import app.state.AppStore

class TheftStatusViewModel: BaseViewModel() {
    /**
     * Zero means no case id has been set; closeTheftCase then does nothing and posts no result.
     */
    var theftCaseId: Int = 0
    private val closeSucceeded = MutableLiveData<Boolean>()

    fun closeTheftCase(reason: String) {
        if (theftCaseId != 0) {
            val d = TheftCaseService().cancelTheftCase2(theftCaseId, reason)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Re-dispatches the current selected bike, if there is one, before
                        // signalling success.
                        AppStore.store.state.bikeState.selectedBike?.let { AppStore.store.dispatch(BikeSelected(it)) }
                        closeSucceeded.setValue(true)
                    }, {
                        Logger.instance.logError(it)
                        closeSucceeded.setValue(false)
                    })
            d?.let { disposables.add(it) }
        }
    }

    fun getCloseSucceeded(): LiveData<Boolean> {
        return closeSucceeded
    }
}
