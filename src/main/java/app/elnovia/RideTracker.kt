/*
 * Records a ride made with the phone for the selected bike. start turns on BLE when the bluetooth
 * feature is set, starts location updates, and begins two loops: location uploads every 15 seconds
 * and active-time posts every 60 seconds. Both loops reschedule themselves through main-thread
 * handlers and stop only once active is false. stop posts the end of the ride, shuts down tracking
 * and resets local state. Results reach observers through subjects: the finished ride on
 * rideSubject and the running kilometres on distanceSubject. The latest value on errorMaskSubject
 * is sent with each post. One instance per process lives in the companion.
 */
package app.elnovia

import analytics.Analytics
import analytics.AnalyticsEvent
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import app.location.tracker.CellTracker
import app.torteza.LocationTimer
import app.subscription.AppHelper
import ble.BleManager
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.CTBleDevice
import com.privalio.ctkit.sdk.data.CTPhoneRide
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.data.Tracker
import com.privalio.ctkit.sdk.service.BikeService
import com.privalio.ctkit.sdk.service.RideService
import com.google.android.gms.location.LocationCallback
import locationtracking.LocationTracking
import notifications.BleNotifier
import store.AppStore

class RideTracker(private val context: Context) {

    private var compositeDisposable = io.reactivex.disposables.CompositeDisposable()
    /**
     * Replaces a disposed container, so subscriptions can still be added after createRide disposed
     * the old one. A disposed CompositeDisposable would dispose anything added to it at once.
     */
    private val disposables: io.reactivex.disposables.CompositeDisposable
        get() {
            if (compositeDisposable.isDisposed) compositeDisposable = io.reactivex.disposables.CompositeDisposable()
            return compositeDisposable
        }
    private var bike: Bike? = AppStore.getStore().state.bikeState.bike
    private var ride: Ride? = null

    val rideSubject: io.reactivex.subjects.PublishSubject<Ride> = io.reactivex.subjects.PublishSubject.create()
    val errorMaskSubject: io.reactivex.subjects.PublishSubject<Int> = io.reactivex.subjects.PublishSubject.create()
    val activeSubject: io.reactivex.subjects.BehaviorSubject<Boolean> = io.reactivex.subjects.BehaviorSubject.create()
    val distanceSubject: io.reactivex.subjects.PublishSubject<Double> = io.reactivex.subjects.PublishSubject.create()

    var active: Boolean = false
    private var errorMask: Int = 0

    private var lastLocation: Location? = null

    // distance accumulated while riding
    private var distance = 0.0

    init {
        // 0 is returned when no id is stored. The bike is fetched again when the store has none or
        // holds a different id. Because the fetch replaces bike asynchronously, calls made before
        // it returns still see the old or null bike.
        val locatedBikeId = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("selected_bike_id", 0)

        if (bike == null || locatedBikeId != bike!!.id) {
            fetchBike(locatedBikeId)
        }

        LocationTracking.setup(context)
    }

    /**
     * Distance grows only when a previous point exists, and lastLocation advances only inside the
     * let. For example, a total of 2.0 km plus a 1.234 km step gives 3.234, which is emitted
     * through roundTwoDecimals.
     */
    private fun accumulateDistance(newLocation: Location) {
        lastLocation?.let { previous ->
            distance += AppHelper.distanceKm(previous, newLocation)
            distanceSubject.onNext(AppHelper.roundTwoDecimals(distance))
            lastLocation = newLocation
        }
    }

    /**
     * Returns null when the bike has no IMEI, which makes sendLocationData retry after 100 ms. A
     * BLE device is attached only if a scan result or a device has been seen.
     */
    private fun buildPhoneRide(): CTPhoneRide? {
        val imei = bike?.imei
        if (imei != null) {
            var bleDevice: CTBleDevice? = null
            val tracker = Tracker(CellTracker.getLastLocation(), CellTracker.getLastGsm(), BleManager.lastRssi, BleManager.batteryValue)

            if (BleManager.lastDeviceScanResult != null || BleManager.lastDevice != null) {
                bleDevice = CTBleDevice(BleManager.lastDeviceScanResult, BleManager.lastDevice)
            }

            return CTPhoneRide(
                    imei = imei.toLong(),
                    tracker = tracker,
                    device = bleDevice)
        } else {
            return null
        }
    }

    /**
     * Disposing first cancels the pending loop subscriptions and any running bike fetch. active
     * stays true until the end call succeeds or fails. With no bike, active is cleared at once and
     * nothing is posted.
     */
    private fun createRide() {
        if (active) {
            disposables.dispose()

            if (bike != null) {
                val rideService = RideService()

                val time = LocationTimer.elapsedMillis
                // Integer division truncates, so 61999 ms becomes 61 seconds. A null elapsed time
                // is sent as null.
                val timeTrackedSeconds = if (time != null) (time / 1000).toInt() else null

                rideService.endRide2(bike!!.id, timeTrackedSeconds, errorMask)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe ({ onRideCreated(it) }, { onRideCreateFailed(it) })
            } else {
                active = false
            }

        }
    }

    private fun onRideCreated(createdRide: Ride) {
        timber.log.Timber.i("\uD83E\uDD18\uD83C\uDFFB - Ride created")

        ride = createdRide
        rideSubject.onNext(createdRide)
        // Clearing active here (or on failure) ends both self-scheduling loops at their next
        // check.
        active = false

        val user = AppStore.getStore().state.userState.user
        if (user != null) {
            Analytics.logEvent(AnalyticsEvent.PAAG_RIDE_RECORDED, mapOf("user_id" to user.id))
        }
    }

    private fun onRideCreateFailed(error: Throwable) {
        active = false
        timber.log.Timber.d(error)
        BleNotifier.showError(context, error)
    }

    private fun fetchBike(bikeId: Int) {
        val disposable = BikeService().fetchBike(bikeId)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ onBikeFetched(it)},{ onBikeFetchFailed(it)})

        disposables.add(disposable)
    }

    private fun onBikeFetched(fetchedBike: Bike) {
        this.bike = fetchedBike
    }

    private fun onBikeFetchFailed(error: Throwable) {
        timber.log.Timber.d(error)
        BleNotifier.showError(context, error)
    }

    /**
     * Each emitted mask replaces the previous one and is sent with the next active-time post and
     * with the end-of-ride call.
     */
    private fun observeErrorMask() {
        val observer = errorMaskSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onErrorMaskChanged(it) }, { onErrorMaskFailed(it) })

        disposables.add(observer)
    }

    private fun onErrorMaskChanged(integer: Int) {
        this.errorMask = integer
    }

    private fun onErrorMaskFailed(error: Throwable) {
        timber.log.Timber.d(error)
        BleNotifier.showError(context, error)
    }

    /**
     * Only the first fix becomes lastLocation. After that, distance advances from the uploaded
     * tracker coordinates in onLocationSent, not from these fixes.
     */
    fun onLocationUpdate(location: Location) {
        CellTracker.update(context, location)

        if (lastLocation == null) {
            lastLocation = location
        }
    }

    /**
     * createRide has already passed errorMask to the end call as an argument, so zeroing it here
     * does not change what is sent.
     */
    private fun resetState() {
        distanceSubject.onNext(0.0)
        distance = 0.0
        lastLocation = null
        errorMask = 0
        ride = null
    }

    private fun sendActiveTime() {
        if (active) {
            bike?.let {
                val rideService = RideService()

                val time = LocationTimer.elapsedMillis
                val timeTrackedSeconds = if (time != null) (time / 1000).toInt() else null

                val send = rideService.postActiveTime(it.id, timeTrackedSeconds, errorMask)
                val vector = send.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                val bearing = vector.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                val sendObserver = bearing.subscribe ({ onActiveTimeSent() }, { onActiveTimeFailed(it) })
                disposables.add(sendObserver)
            }
        }
    }

    private fun onActiveTimeSent() {
        // A nonzero mask is shown and logged after every successful post, not only when it
        // changes.
        if (errorMask != 0) {
            BleNotifier.showErrorMask(context, errorMask)

            bike?.let {
                Analytics.logEvent(AnalyticsEvent.PAAG_ERROR_PATCHED, mapOf("user_id" to it.userId,
                        "error_mask" to errorMask))
            }

        }

        if (active) {
            // repeat call until ride is inactive
            Handler(Looper.getMainLooper()).postDelayed({
                sendActiveTime()
            }, 60000)
        }

        timber.log.Timber.i("\uD83E\uDD32 active time or errorMask sent")
    }

    private fun onActiveTimeFailed(error: Throwable) {
        // After an error the retry comes after 5 seconds instead of 60, but still only while
        // active.
        if (active) {
            // repeat call until ride is inactive but shorter timeout due to error
            Handler(Looper.getMainLooper()).postDelayed({
                sendActiveTime()
            }, 5000)
        }

        timber.log.Timber.d(error)
        BleNotifier.showError(context, error)
    }

    private fun sendLocationData() {
        // Both active and a bike are required. Without a bike, the loop ends without rescheduling.
        if (active) {
            bike?.let {
                val phoneRide = buildPhoneRide()

                if (phoneRide != null) {
                    val rideService = RideService()
                    val send = rideService.registerLocation2(it.id, phoneRide)
                    val vector = send.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    val bearing = vector.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                    val sendObserver = bearing.subscribe ({ onLocationSent(phoneRide)}, { onLocationFailed(it) })
                    disposables.add(sendObserver)
                } else {
                    // bike has no IMEI yet, retry shortly
                    Handler(Looper.getMainLooper()).postDelayed({
                        sendLocationData()
                    }, 100)
                }
            }
        }
    }

    private fun onLocationSent(ride: CTPhoneRide) {
        // The next upload is scheduled even when active is false. sendLocationData then returns
        // without posting.
        Handler(Looper.getMainLooper()).postDelayed({
            sendLocationData()
        }, 15000)

        timber.log.Timber.i("\uD83E\uDD29 location data sent")

        // accumulate distance while the ride is still running
        if (ride.tracker?.location != null) {
            val location = Location("")
            val coordinates = ride.tracker?.location?.trackerGeo?.coordinates
            if (coordinates != null) {
                // Coordinate index 0 is read as longitude and index 1 as latitude.
                location.longitude = coordinates[0].toDouble()
                location.latitude = coordinates[1].toDouble()

                accumulateDistance(location)
            }
        }
    }

    private fun onLocationFailed(error: Throwable) {
        if (active) {
            Handler(Looper.getMainLooper()).postDelayed({
                sendLocationData()
            }, 15000)
        }

        timber.log.Timber.d(error)
        BleNotifier.showError(context, error)
    }

    /**
     * A container disposed by a previous stop is replaced. The first location upload goes out at
     * once, while the first active-time post waits 60 seconds.
     */
    fun start() {
        if (compositeDisposable.isDisposed) compositeDisposable = io.reactivex.disposables.CompositeDisposable()
        if (AppStore.getStore().state.featuresState.features?.bluetooth == true) {
            BleManager.start()
        }

        active = true

        LocationTracking.startUpdates(context)
        sendLocationData()

        Handler(Looper.getMainLooper()).postDelayed({
            sendActiveTime()
        }, 60000)

        observeErrorMask()
    }

    /**
     * createRide must come first, because it reads active, bike and errorMask before resetState
     * clears the distance, lastLocation and errorMask.
     */
    fun stop() {
        createRide()
        BleManager.stop()
        LocationTracking.stopUpdates()
        CellTracker.clear()
        resetState()
    }

    companion object RideTrackerFactory {
        @SuppressLint("StaticFieldLeak")
        private var instance: RideTracker? = null
        var locationCallback: LocationCallback? = null

        fun getOrCreate(context: Context) : RideTracker? {
            if (instance == null) {
                // The application context is kept instead of the caller's, so the static instance
                // outlives no activity.
                instance = RideTracker(context.applicationContext)
            }

            return instance
        }
    }
}
