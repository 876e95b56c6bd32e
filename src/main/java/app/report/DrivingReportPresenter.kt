/*
 * Subscribes to the driving-report slice of the app store and caches its four report models once a
 * loaded slice arrives without an error. It shows the reports only when all four are present. bike
 * and bikeFeatures are read from the store once, when the presenter is built. loadReport turns a
 * date range into a DateRangeSelected action for that bike.
 */
package app.report

import app.action.DateRangeSelected
import app.core.AppState
import app.core.AppStore
import app.state.DrivingReportState
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.view.DrivingReportView
import base.BasePresenter
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.CTDrivingBehaviourReportModel
import java.util.Date

class DrivingReportPresenter : BasePresenter<DrivingReportView>(), StoreSubscriber<DrivingReportState> {

    private var overviewReport: CTDrivingBehaviourReportModel? = null
    private var ecoReport: CTDrivingBehaviourReportModel? = null
    private var speedReport: CTDrivingBehaviourReportModel? = null
    private var routeReport: CTDrivingBehaviourReportModel? = null
    /**
     * Captured at construction; later bike changes in the store do not update it, and loadReport
     * depends on it.
     */
    var bike: Bike? = AppStore.getInstance().getState().bikeState.bike
        private set
    var bikeFeatures: BikeFeatures? = AppStore.getInstance().getState().featureState.bikeFeatures
        private set

    private fun observeAppState() {
        AppStore.getInstance().subscribeOnDistinct(this) { mapAppState(it) }
    }

    /**
     * Narrows store updates to drivingReportState and skips slices equal by == to the previous
     * one.
     */
    private fun mapAppState(appState: Subscription<AppState>): Subscription<DrivingReportState> {
        return appState
            .select { selectReportState(it) }
            .skipRepeats { oldState, newState -> isSameReportState(oldState, newState)
            }
    }

    private fun selectReportState(it: AppState): DrivingReportState {
        return it.drivingReportState
    }

    private fun isSameReportState(oldState: DrivingReportState, newState: DrivingReportState): Boolean {
        return oldState == newState
    }

    override fun onDestroy() {
        AppStore.getInstance().unsubscribe(this)
        super.onDestroy()
    }

    /**
     * Copies the fields into locals so the null checks hold for the call. The view receives the
     * reports only when all four are non-null.
     */
    override fun renderState() {
        val localOverviewReport = this.overviewReport
        val localEcoReport = this.ecoReport
        val localSpeedReport = this.speedReport
        val localRouteReort = this.routeReport

        if (localOverviewReport != null && localEcoReport != null && localSpeedReport != null && localRouteReort != null) {
            view?.showReports(localOverviewReport, localEcoReport, localSpeedReport, localRouteReort)
        }
    }

    /**
     * Does nothing when no bike was present at construction.
     */
    fun loadReport(from: Date, till: Date) {
        bike?.let {
            AppStore.getInstance().dispatch(DateRangeSelected(it.id, from, till))
        }
    }

    /**
     * Slices that are still loading are ignored entirely. An error takes priority over loaded data
     * and leaves the previously cached reports untouched.
     */
    override fun onStateChanged(state: DrivingReportState) {
        if (!state.isLoading) {
            val error: Throwable? = state.error
            if (error != null) {
                view?.showError(error)
            } else if (state.isLoaded) {
                overviewReport = state.overviewReport
                ecoReport = state.ecoReport
                speedReport = state.speedReport
                routeReport = state.routeReport

                renderState()
            }
        }
    }

    override fun bindView(view: DrivingReportView) {
        super.attachView(view)
        observeAppState()
    }
}
