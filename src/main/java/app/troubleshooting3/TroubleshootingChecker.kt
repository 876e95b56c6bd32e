/*
 * Runs a troubleshooting sequence of three steps: device checks, then a remote system status, then
 * the selected bike's health. Progress goes out through three subjects. startStep opens a new
 * CompositeDisposable and launches one step. Each step emits Checking, runs an Rx chain on the IO
 * scheduler with a fixed delay and reports status and display items on the main thread. A
 * pass/fail flag then goes to a continueAfter method, which starts the next step or publishes a
 * retry state. permissionStates and stepEnabled are shared by the steps and feed the item lists,
 * the Device pages and the retry flag.
 */
package app.troubleshooting3

import account.AccountStore
import android.annotation.SuppressLint
import android.content.Context
import app.R
import appstate.AppStore
import bluetooth.BluetoothStateChecker
import checkers.PermissionChecker
import checkers.SystemStatusApi
import checks.CheckStatus
import checks.CheckStep
import checks.StatusCheckType
import com.privalio.component.troubleshooting.service.model.TroubleShootingPage
import com.privalio.component.troubleshooting.service.model.TroubleshootingItemModel
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTBikeHealthModel
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.BikeServiceImpl
import app.availability.ConnectivityChecker
import app.availability.LocationPermissionChecker
import app.availability.UpdateAvailabilityChecker
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import logging.Logger
import schedulers.IoScheduler
import io.reactivex.subjects.PublishSubject
import systemstatus.SystemStatusApiImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.EnumMap
import java.util.concurrent.TimeUnit

class TroubleshootingChecker(private val context: Context) {
    /**
     * startStep recreates this on every call, including the calls that chain one step to the next,
     * so reset disposes only the subscriptions added since the most recent step started.
     */
    private var disposable: CompositeDisposable? = null
    private var bike: Bike? = null

    /**
     * Each emission holds only the steps whose status changed, for example a single Device to
     * Checking entry, so observers must merge maps rather than replace their state; as a
     * PublishSubject it gives late subscribers no earlier emissions.
     */
    private val statusSubject = PublishSubject.create<HashMap<CheckStep, CheckStatus>>()
    private val itemsSubject =
        PublishSubject.create<HashMap<CheckStep, ArrayList<TroubleshootingItemModel>>>()
    /**
     * First value is whether any recorded step is disabled; second is the canContinue flag passed
     * to publishRetryState.
     */
    private val retrySubject = PublishSubject.create<Pair<Boolean, Boolean>>()

    private val locationChecker: PermissionChecker = LocationPermissionChecker()
    private val updateChecker: PermissionChecker = UpdateAvailabilityChecker()
    private val bluetoothChecker: PermissionChecker = BluetoothStateChecker
    private val internetChecker: PermissionChecker = ConnectivityChecker()

    private val systemStatusApi: SystemStatusApi = SystemStatusApiImpl()
    private val bikeService: BikeService = BikeServiceImpl()

    /**
     * Seconds by which each step's result is held back before delivery on the main thread.
     */
    private var delaySeconds = 3L

    /**
     * Filled by combinePermissions; a type stays absent until the first device check finishes,
     * which buildDeviceItems shows as a null status and getMissingTypes ignores.
     */
    private val permissionStates = EnumMap<StatusCheckType, Boolean>(StatusCheckType::class.java)
    /**
     * Only steps that have produced a result have an entry, so a step that never ran does not
     * count as disabled in publishRetryState.
     */
    private val stepEnabled = EnumMap<CheckStep, Boolean>(CheckStep::class.java)

    companion object {

        // Holds only the application context taken in from, not the caller's context.
        @SuppressLint("StaticFieldLeak")
        private var instance: TroubleshootingChecker? = null

        // The first call creates the instance; later calls return that same instance whatever
        // context they pass.
        fun from(context: Context): TroubleshootingChecker? {
            if (instance == null) {
                instance = TroubleshootingChecker(context.applicationContext)
            }
            return instance
        }
    }



    /**
     * The selected bike is read from AppStore at call time; with none selected the callback gets
     * false at once, nothing is fetched and Bike keeps its Checking status.
     */
    private fun checkBikeHealth(onChecked: (Boolean) -> Unit) {
        bike = AppStore.getInstance().getState().getBikeState().getSelectedBike()
        statusSubject.onNext(hashMapOf(CheckStep.Bike to CheckStatus.Checking))

        val currentBike = bike
        if (currentBike == null) {
            onChecked.invoke(false)
            return
        }

        val bikeId = currentBike.id
        val subscription = bikeService.fetchBikeHealthItems(bikeId)
            .subscribeOn(IoScheduler.io())
            .delay(delaySeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { healthItems ->
                    val issues = healthItems.any { it.status == false }
                    // Example: health items with statuses true, true, false give IssuesFound and
                    // disable Bike, yet the callback below still receives true.
                    stepEnabled[CheckStep.Bike] = !issues
                    statusSubject.onNext(
                        hashMapOf(
                            CheckStep.Bike to (if (issues) CheckStatus.IssuesFound else CheckStatus.Ok)
                        )
                    )
                    itemsSubject.onNext(hashMapOf(CheckStep.Bike to mapBikeHealth(healthItems)))
                    // Any successful fetch passes, even with issues. A fetch error disables Bike
                    // with an ApiError status and publishes the retry state.
                    onChecked.invoke(true)
                },
                {
                    // The callback is not called on this path, so continueAfterBike does not run
                    // and the retry pair carries canContinue false.
                    Logger.instance.d(it)
                    stepEnabled[CheckStep.Bike] = false
                    statusSubject.onNext(hashMapOf(CheckStep.Bike to CheckStatus.ApiError))
                    itemsSubject.onNext(hashMapOf(CheckStep.Bike to ArrayList<TroubleshootingItemModel>()))
                    publishRetryState()
                }
            )
        disposable?.add(subscription)
    }

    /**
     * Receives false only when the device check found internet missing; then both later steps are
     * marked Paused and the sequence stops.
     */
    private fun continueAfterDevice(checker: TroubleshootingChecker, passed: Boolean) {
        if (!passed) {
            checker.statusSubject.onNext(
                hashMapOf(
                    CheckStep.Bike to CheckStatus.Paused,
                    CheckStep.System to CheckStatus.Paused
                )
            )
            checker.publishRetryState()
        } else {
            // Chains straight into the next step, which replaces the current CompositeDisposable.
            checker.startStep(CheckStep.System)
        }
    }

    private fun checkSystemStatus(onChecked: (Boolean) -> Unit) {
        statusSubject.onNext(hashMapOf(CheckStep.System to CheckStatus.Checking))

        val subscription = systemStatusApi.getStatus()
            .subscribeOn(IoScheduler.io())
            .delay(delaySeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Only an indicator of "none" counts as healthy; any other indicator value
                    // gives IssuesFound and pauses Bike.
                    val isOk = it.status.indicator == "none"
                    stepEnabled[CheckStep.System] = isOk

                    if (isOk) {
                        statusSubject.onNext(hashMapOf(CheckStep.System to CheckStatus.Ok))
                        itemsSubject.onNext(hashMapOf(CheckStep.System to buildSystemItems(true)))
                        onChecked.invoke(true)
                    } else {
                        statusSubject.onNext(
                            hashMapOf(
                                CheckStep.System to CheckStatus.IssuesFound,
                                CheckStep.Bike to CheckStatus.Paused
                            )
                        )
                        itemsSubject.onNext(hashMapOf(CheckStep.System to buildSystemItems(false)))
                        onChecked.invoke(false)
                    }
                },
                {
                    // On a failed request Bike is paused as well, and the false callback makes
                    // continueAfterSystem publish the retry state.
                    statusSubject.onNext(
                        hashMapOf(
                            CheckStep.System to CheckStatus.ApiError,
                            CheckStep.Bike to CheckStatus.Paused
                        )
                    )
                    itemsSubject.onNext(hashMapOf(CheckStep.System to buildSystemItems(false)))
                    stepEnabled[CheckStep.System] = false
                    onChecked.invoke(false)
                }
            )
        disposable?.add(subscription)
    }

    /**
     * With the nonConnected feature on, the sequence ends after System even when it passed, so
     * Bike never runs and keeps the Queued status set when Device started.
     */
    private fun continueAfterSystem(checker: TroubleshootingChecker, passed: Boolean) {
        val features = AppStore.getInstance().getState().getFeatureState().getFeatures()
        if (features != null && features.nonConnected == true) {
            checker.publishRetryState()
        } else if (!passed) {
            checker.publishRetryState()
        } else {
            checker.startStep(CheckStep.Bike)
        }
    }

    private fun checkDevice(onChecked: (Boolean) -> Unit) {
        statusSubject.onNext(hashMapOf(CheckStep.Device to CheckStatus.Checking))

        val locationCheck = locationChecker.check(context)
        val versionCheck = updateChecker.check(context)
        val bluetoothCheck = bluetoothChecker.check(context)
        val internetCheck = internetChecker.check(context)
        // zip waits for one value from each of the four checker observables before combining them;
        // only a success handler is given.
        val subscription = Observable.zip(locationCheck, versionCheck, bluetoothCheck, internetCheck) { location: Boolean, version: Boolean, bluetooth: Boolean, internet: Boolean ->
            combinePermissions(this, location, version, bluetooth, internet)
        }.subscribeOn(IoScheduler.io())
            .delay(delaySeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onPermissionsLoaded(this, onChecked, it) })

        disposable?.add(subscription)
    }

    /**
     * Writes into the checker's shared permissionStates map and returns that same map rather than
     * a copy, so later reads by getMissingTypes and buildDeviceItems see these values.
     */
    private fun combinePermissions(
        checker: TroubleshootingChecker,
        location: Boolean,
        version: Boolean,
        bluetooth: Boolean,
        internet: Boolean
    ): EnumMap<StatusCheckType, Boolean> {
        checker.permissionStates[StatusCheckType.Permission] = location
        checker.permissionStates[StatusCheckType.AppVersion] = version
        checker.permissionStates[StatusCheckType.Internet] = location
        checker.permissionStates[StatusCheckType.Bluetooth] = bluetooth
        checker.permissionStates[StatusCheckType.Internet] = internet
        return checker.permissionStates
    }

    private fun onPermissionsLoaded(
        checker: TroubleshootingChecker,
        onChecked: (Boolean) -> Unit,
        permissions: EnumMap<StatusCheckType, Boolean>
    ) {
        // Example: internet false and the rest true gives missing [Internet], so Device shows
        // IssuesFound and the callback gets false; bluetooth false alone also shows IssuesFound,
        // but the callback gets true and System still runs.
        val allGranted = checker.getMissingTypes().isEmpty()
        // Only a missing internet connection stops the following steps
        val internetMissing = !allGranted && checker.getMissingTypes().contains(StatusCheckType.Internet)
        checker.stepEnabled[CheckStep.Device] = allGranted
        val statusMap = if (allGranted)
            hashMapOf(CheckStep.Device to CheckStatus.Ok)
        else
            hashMapOf(CheckStep.Device to CheckStatus.IssuesFound)
        checker.statusSubject.onNext(statusMap)
        checker.itemsSubject.onNext(hashMapOf(CheckStep.Device to checker.buildDeviceItems()))
        onChecked.invoke(!internetMissing)
    }

    private fun continueAfterBike(checker: TroubleshootingChecker, passed: Boolean) {
        // Bike is the last step, so this only publishes the retry pair, with canContinue set to
        // the negation of passed.
        checker.publishRetryState(!passed)
    }

    private fun publishRetryState(canContinue: Boolean = false) {
        // Example: Device true, System true, Bike false gives the pair (true, canContinue).
        val anyFalse = stepEnabled.values.any { it == false }
        retrySubject.onNext(Pair(anyFalse, canContinue))
    }

    private fun getAppVersion(context: Context): String {
        // Falls back to "testPhone" when the package reports no versionName.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "testPhone"
    }

    private fun mapBikeHealth(list: ArrayList<CTBikeHealthModel>): ArrayList<TroubleshootingItemModel> {
        // Keeps the input order, one item per health entry, each built by toItemModel.
        val out = ArrayList<TroubleshootingItemModel>(list.size)
        for (bikehealth in list) {
            out.add(toItemModel(context, bikehealth))
        }
        return out
    }

    private fun getStatusText(enabled: Boolean, context: Context): String {
        return if (enabled)
            context.getString(R.string.permission_status_positive)
        else
            context.getString(R.string.permission_status_negative)
    }

    private fun buildSystemItems(ok: Boolean): ArrayList<TroubleshootingItemModel> {
        // Builds a single item tagged System; only its title reflects the result, and it carries
        // no status text.
        val title = if (ok)
            context.getString(R.string.troubleshooting_item_status_positive)
        else
            context.getString(R.string.troubleshooting_item_status_negative)

        return arrayListOf(
            TroubleshootingItemModel(title, StatusCheckType.System)
        )
    }

    private fun getMissingTypes(): ArrayList<StatusCheckType> {
        // Returns those types currently disabled
        val missing = ArrayList<StatusCheckType>()
        // Only the four types listed by buildDeviceItems are considered, in that order; a type
        // absent from permissionStates gives null rather than false and is skipped.
        val types = buildDeviceItems().map { it.itemType }
        for (t in types) {
            if (permissionStates[t] == false && t != null) missing.add(t)
        }
        return missing
    }

    private fun buildDeviceItems(): ArrayList<TroubleshootingItemModel> {
        // Status text stays null until the device check has written the type; the non-null
        // assertion relies on the containsKey check and on only Boolean values being stored.
        val internetStatus = if (permissionStates.containsKey(StatusCheckType.Internet))
            getStatusText(permissionStates[StatusCheckType.Internet]!!, context) else null

        val bluetoothStatus = if (permissionStates.containsKey(StatusCheckType.Bluetooth))
            getStatusText(permissionStates[StatusCheckType.Bluetooth]!!, context) else null

        val locationStatus = if (permissionStates.containsKey(StatusCheckType.Permission))
            getStatusText(permissionStates[StatusCheckType.Permission]!!, context) else null

        // Order is Internet, Bluetooth, Permission, AppVersion; the AppVersion row shows the
        // installed version name instead of a status text.
        return arrayListOf(
            TroubleshootingItemModel(
                context.getString(R.string.troubleshooting_item_connection),
                StatusCheckType.Internet,
                internetStatus
            ),
            TroubleshootingItemModel(
                context.getString(R.string.troubleshooting_item_bluetooth),
                StatusCheckType.Bluetooth,
                bluetoothStatus
            ),
            TroubleshootingItemModel(
                context.getString(R.string.troubleshooting_item_permission),
                StatusCheckType.Permission,
                locationStatus
            ),
            TroubleshootingItemModel(
                context.getString(R.string.troubleshooting_item_latest_version),
                StatusCheckType.AppVersion,
                getAppVersion(context)
            )
        )
    }

    /**
     * Bike pages offer the bike's dealer when the store knows one. A missing account store counts
     * as notifications off.
     */
    fun getTroubleshootingItems(type: CheckStep): ArrayList<TroubleShootingPage> {
        return when (type) {
            CheckStep.Bike -> {
                val resolvedBike = AppStore.getInstance().getState().dealersState().dealer()
                // Here hasBike is true exactly when the dealers state returns a dealer.
                val hasBike = resolvedBike != null

                val accountStore = AccountStore.AccountStoreHolder.getInstance()
                val hasNotificationsEnabled =
                    accountStore?.getSettings()?.isNotificationsEnabled() == true

                TroubleShootingPageBuilder.buildPages(context, hasBike, hasNotificationsEnabled)
            }

            // Built from the current permissionStates, so it reflects the last completed device
            // check; System and any other step get an empty list.
            CheckStep.Device -> TroubleShootingPageBuilder.buildStatusPages(context, permissionStates)

            else -> arrayListOf<TroubleShootingPage>()
        }
    }

    fun getItemsSubject(): PublishSubject<HashMap<CheckStep, ArrayList<TroubleshootingItemModel>>> {
        return itemsSubject
    }

    fun getDisposable(): CompositeDisposable? {
        return disposable
    }

    fun getStatusSubject(): PublishSubject<HashMap<CheckStep, CheckStatus>> {
        return statusSubject
    }

    fun startStep(type: CheckStep = CheckStep.Device) {
        disposable = CompositeDisposable()

        // Only a Device start queues all three steps; System and Bike starts, used by the continue
        // methods, run just their own check.
        if (type == CheckStep.Device) {
            statusSubject.onNext(
                hashMapOf(
                    CheckStep.Device to CheckStatus.Queued,
                    CheckStep.System to CheckStatus.Queued,
                    CheckStep.Bike to CheckStatus.Queued
                )
            )
            checkDevice { passed -> continueAfterDevice(this, passed) }
        }

        if (type == CheckStep.System) {
            checkSystemStatus { passed -> continueAfterSystem(this, passed) }
        }

        if (type == CheckStep.Bike) {
            checkBikeHealth { passed -> continueAfterBike(this, passed) }
        }
    }

    fun reset() {
        // stepEnabled and permissionStates are not cleared, so item lists and retry flags keep the
        // previous run's values until a new check overwrites them.
        disposable?.dispose()
        statusSubject.onNext(
            hashMapOf(
                CheckStep.Device to CheckStatus.NotStarted,
                CheckStep.System to CheckStatus.NotStarted,
                CheckStep.Bike to CheckStatus.NotStarted
            )
        )
    }

    fun getRetrySubject(): PublishSubject<Pair<Boolean, Boolean>> {
        return retrySubject
    }
}
