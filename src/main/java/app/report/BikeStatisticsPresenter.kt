/*
 * Keeps a statistics view in sync with the bike slice of the app store. Attaching a view
 * subscribes and stop unsubscribes. Each distinct new bike state either shows its error or stores
 * and renders its statistics.
 */
package app.report

import app.state.BikeState2
import app.store.AppState
import app.store.AppStore
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import base.BasePresenter2
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Statistic

class BikeStatisticsPresenter : BasePresenter2<StatisticsView>(), StoreSubscriber<BikeState2> {

    /**
     * Read once from bikeState when the presenter is created; later store changes do not update
     * it.
     */
    val bike: Bike? = AppStore.instance.state.bikeState.bike

    private var statistics: List<Statistic>? = null

    private fun subscribeToStore() {
        AppStore.instance.subscribe(this) { selectState(it) }
    }

    override fun stop() {
        AppStore.instance.unsubscribe(this)
        super.stop()
    }

    override fun render() {
        statistics?.let {
            view?.showStatistics(it)
        }
    }

    /**
     * Loading states are ignored. A state carrying both an error and statistics triggers both
     * calls.
     */
    override fun onStateChanged(state: BikeState2) {
        if (state.isLoading) return

        state.error?.let {
            view?.showError(it)
        }

        if (state.hasStatistics) {
            statistics = state.statistics

            render()
        }
    }

    companion object {
        /**
         * Subscribers are notified only when the selected bikeState2 differs by == from the
         * previous one.
         */
        private fun selectState(appState: Subscription<AppState>) =
            appState.select { selectBikeState(it) }.distinctUntilChanged {
                    oldState, newState -> statesEqual(oldState, newState)
            }

        private fun selectBikeState(appState: AppState) = appState.bikeState2

        private fun statesEqual(oldState: BikeState2, newState: BikeState2) = oldState == newState
    }

    override fun attach(view: StatisticsView) {
        super.attach(view)

        subscribeToStore()
    }
}
