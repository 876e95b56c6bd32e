/*
 * Answers simple questions for the start of the theft flow from the app store's current state, and
 * dispatches the given activity and context as an action when a theft case is opened.
 */
package app.theft

import android.app.Activity
import android.content.Context
import app.action.ActivityContextAction
import app.state.AppStore
import base.BaseViewModel
import com.privalio.ctkit.sdk.data.TheftCase

class TheftStartViewModel : BaseViewModel() {

    fun hasMultipleBikes(): Boolean{
       // True only with at least two bikes.
       return (AppStore.store.state.bikeState.bikes.size > 1)
    }

    fun isOwner(): Boolean {
        val bike = AppStore.store.state.bikeState.selectedBike
        return (bike != null && bike.isOwner)
    }

    fun openTheftCase(activity: Activity, context: Context){
        AppStore.store.dispatch(ActivityContextAction(activity, context))
    }

    fun getTheftCase(): TheftCase? {
        return AppStore.store.state.dealerState.theftCase
    }
}
