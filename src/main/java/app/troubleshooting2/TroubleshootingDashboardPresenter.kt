/*
 * Presenter for the troubleshooting dashboard: it starts the checker's step and forwards the
 * device map, per-check statuses and retry signals to the view. The three subjects are observed
 * into one composite, which is rebuilt on each start. That composite and the checker's disposable
 * are torn down when a check reports NotStarted or the presenter is destroyed. Once bindView
 * subscribes it to the store, the presenter follows DealersState, asking again with a rising
 * attempt count until loading completes. It keeps the resulting dealer to pick the alert route.
 */
package app.troubleshooting2

import app.account.AccountStore
import app.appstore.AppState
import app.appstore.AppStore
import app.action.DealersClearAction
import app.rx.IoScheduler
import org.rekotlin.Subscription
import app.store.StoreSubscriber
import app.state.DealersState
import app.troubleshooting.AlertRoute
import app.troubleshooting.CheckStatus
import app.troubleshooting.CheckType
import app.troubleshooting2.view.DashboardView
import app.troubleshooting3.TroubleshootingChecker
import com.privalio.component.troubleshooting.service.model.TroubleshootingItemModel
import base.BasePresenter
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.BikeFeatures
import com.privalio.ctkit.sdk.data.CTBikeStateModel
import com.privalio.ctkit.sdk.data.Dealer
import java.util.HashMap

class TroubleshootingDashboardPresenter(
    private val troubleshootingService: TroubleshootingChecker,
    private val bikeStateModel: CTBikeStateModel? = AppStore.instance().currentState().bikeState().model(),
    private val bikeFeatures: BikeFeatures? = AppStore.instance().currentState().bikeFeaturesState().features(),
    private val bike: Bike? = AppStore.instance().currentState().bikesState().bike()
) :
    BasePresenter<DashboardView>(),
    StoreSubscriber<DealersState> {

    private var dealer: Dealer? = null
    /**
     * Last attempt count read from a finished DealersState. notifyAttempt asks for one more than
     * this.
     */
    private var attemptCount: Int = 0
    private var disposables: io.reactivex.disposables.CompositeDisposable? = null

    init {
        // Runs at construction with attemptCount 0, so the first DealersClearAction carries 1.
        notifyAttempt()
    }

    private fun observeAlertState() {
        troubleshootingService.getRetrySubject()
            .subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { this.routeAlertAction(it) }
            .let { disposables?.add(it) }
    }

    private fun routeAlertAction(state: Pair<Boolean, Boolean>) {
        // True only when an account store and its settings exist and isEnabled() returns true. Any
        // null counts as false.
        val isRetry: Boolean = AccountStore.instance()?.settings()?.let {
            it.isEnabled()
        } == true
        // When both flags are false, a help route is chosen: setting on with a dealer gives
        // ContactDealer, setting on without a dealer gives FindDealer, and setting off gives Faq.
        // If either flag is true, Errors is shown.
        if (!state.first && !state.second) {

            if ((isRetry && hasDealer())) {
                view?.showAlert(AlertRoute.ContactDealer)
            } else if (isRetry && !hasDealer()) {
                view?.showAlert(AlertRoute.FindDealer)
            } else {
                view?.showAlert(AlertRoute.Faq)
            }

        } else {
            view?.showAlert(AlertRoute.Errors)

        }
    }

    private fun observeDeviceMap() {
        /*
        Receive the device map.
         */
        troubleshootingService.getItemsSubject().subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { this.applyStatusMap(it) }
            .let { disposables?.add(it) }
    }

    private fun applyStatusMap(map: HashMap<CheckType, ArrayList<TroubleshootingItemModel>>) {
        view?.showDeviceMap(map)
    }

    private fun initSubscriptions() {
        // The previous composite is disposed first, so a restart does not leave duplicate
        // subscriptions on the subjects.
        disposables?.dispose()
        disposables = io.reactivex.disposables.CompositeDisposable()

        observeDeviceMap()
        observeCheckStatus()
        observeAlertState()
    }

    private fun observeCheckStatus() {
        troubleshootingService.getStatusSubject()
            .subscribeOn(IoScheduler.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { this.handleStatusMap(it) }
            .let { disposables?.add(it) }
    }

    private fun handleStatusMap(map: HashMap<CheckType, CheckStatus>) {
        // Any NotStarted entry stops all observation, the checker's own work included. The map is
        // still shown afterwards.
        if (map.containsValue(CheckStatus.NotStarted)) {
            clearSubscriptions()
            view?.showNotStarted()
        }
        view?.showStatuses(map)
    }

    private fun clearSubscriptions() {
        disposables?.dispose()
        troubleshootingService.getDisposable()?.dispose()
    }

    private fun notifyAttempt() {
        AppStore.instance().dispatch(DealersClearAction(attemptCount + 1))
    }

    private fun hasDealer(): Boolean {
        return dealer != null
    }

    override fun onUnbind() {
    }

    override fun onDestroy() {
        super.onDestroy()
        clearSubscriptions()
        AppStore.instance().unsubscribe(this)
    }

    private fun subscribeAppState() {
        AppStore.instance().subscribe(this) { state -> selectState(state) }
    }

    private fun selectState(appState: Subscription<AppState>): Subscription<DealersState> {
        // onStateChanged runs only when the selected DealersState differs from the last one by
        // equals.
        return appState.select { state -> extractDeviceState(state) }.skipRepeats { prev, next -> statesEqual(prev, next) }
    }

    private fun extractDeviceState(it: AppState): DealersState {
        return it.dealersState()
    }

    private fun statesEqual(prev: DealersState, next: DealersState): Boolean {
        return prev == next
    }

    fun showBikeName() {
        // Null features fail this check, so the name is shown only when nonConnected is explicitly
        // false and the bike has a name.
        if (bikeFeatures?.nonConnected == false) {
            bike?.name?.let {
                view?.showBikeName(it)
            }
        }
    }

    override fun onStateChanged(deviceState: DealersState) {
        // Acts only on a finished load. An incomplete result asks again: a state with attemptCount
        // 2 stores 2 and dispatches DealersClearAction(3). The dealer is taken from every finished
        // load, so it can become null.
        if (!deviceState.isLoading() && deviceState.isLoaded()) {
            attemptCount = deviceState.attemptCount()

            if (!deviceState.isComplete()) {
                notifyAttempt()
            }
            dealer = deviceState.dealer()
        }
    }

    override fun bindView(view: DashboardView) {
        super.attachView(view)
        subscribeAppState()
    }

    fun startTroubleshooting(skipLockCheck: Boolean = false) {
        val map = hashMapOf(
            CheckType.Device to CheckStatus.Checking,
            CheckType.System to CheckStatus.Queued,
            CheckType.Bike to CheckStatus.Queued
        )
        // The in-progress map is shown before the lock check, so a locked bike sees it alongside
        // the locked message.
        view?.showStatuses(map)
        if (!skipLockCheck) {
            bikeStateModel?.let {
                if (it.isDigitalLockLocked == true) {
                    view?.showLockedMessage()
                    return
                }
            }
        }
        // The subscriptions are set up before startStep, so they exist when the checker begins its
        // step.
        initSubscriptions()
        troubleshootingService.startStep()
        view?.showTroubleshootingStarted()
    }

    fun resetTroubleshooting() {
        troubleshootingService.reset()
    }
}
