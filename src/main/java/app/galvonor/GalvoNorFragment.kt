/*
 * The start and stop buttons send actions to RideUpdateForegroundService. While a ride runs,
 * showRideState shows LocationTimer ticks and RideTracker distances. When a recorded ride arrives
 * in the RideViewModel's ride LiveData, its summary opens. RidePresenter fills the bike name and
 * the latest ride rows through the RideView callbacks, and each row reports its clicks back here
 * as a RideListener. Every view update goes through root, which is null once the view is
 * destroyed, so callbacks that arrive late change nothing.
 */
package app.galvonor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.action.CallerAction
import app.action.RideActionType
import app.bike.presenter2.RidePresenter
import app.bike.view.RideView
import app.bike.viewmodel.RideViewModel
import app.bike.viewmodel.ServiceViewModelFactory
import app.elnovia.RideTracker
import app.geofence.ui.RideViewHolder
import app.level.LevelUtil
import app.ridelist.RideDetailFragment
import app.ridelist.RideListFragment
import app.torteza.LocationTimer
import base.BaseFragment
import com.privalio.R
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.services.paag.location.update.RideUpdateForegroundService
import databinding.RideItemBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import ride.RideFragmentType
import rides.RideListener
import store.AppStore

/**
 * The ride tab: records a ride with the phone as GPS (RideUpdateForegroundService with RideTracker),
 * shows the selected bike and its latest rides (RidePresenter), and opens the ride list. When a
 * recorded ride comes back from the backend, its summary opens.
 */
class GalvoNorFragment : BaseFragment<Any?>(), RideView, RideListener {

    /**
     * Attached in onViewCreated and detached in onDestroyView, so its RideView callbacks below
     * only reach a live view.
     */
    private val presenter = RidePresenter()
    private var viewModel: RideViewModel? = null
    /**
     * Holds the timer and distance subscriptions. They are cleared on each showRideState redraw
     * and in onDestroyView, so none keeps writing to old or hidden text views.
     */
    private val running = CompositeDisposable()
    /**
     * Set in onCreateView and nulled in onDestroyView. While it is null, text() returns null and
     * every update is dropped.
     */
    private var root: View? = null

    /**
     * Registered as a property initializer because an activity-result launcher must be registered
     * before the fragment is created. A grant starts the ride at once; a refusal only shows a
     * message.
     */
    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRide() else text(R.id.rideStatusText)?.setText(R.string.ride_location_needed)
    }

    companion object {
        fun newInstance() = GalvoNorFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.galvo_nor, container, false).also { root = it }

    /**
     * The view model is built with the RideTracker through the factory. Its ride LiveData is
     * observed with viewLifecycleOwner, so observation ends with the view rather than with the
     * fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tracker = RideTracker.getOrCreate(requireContext())
        viewModel = ViewModelProvider(this, ServiceViewModelFactory(tracker)).get(RideViewModel::class.java)
        viewModel?.ride?.observe(viewLifecycleOwner) { ride -> onRideRecorded(ride) }
        view.findViewById<Button>(R.id.startRideButton)?.setOnClickListener { onStartClicked() }
        view.findViewById<Button>(R.id.stopRideButton)?.setOnClickListener { stopRide() }
        view.findViewById<Button>(R.id.allRidesButton)?.setOnClickListener {
            LevelUtil.showFragment(requireActivity(), RideListFragment.newInstance(), "com.privalio.RideListFragment")
        }
        presenter.onAttach(this)
        // the tab shows the selected bike's latest rides: their first page is loaded anew
        AppStore.instance.state.bikeState.bike?.let { AppStore.instance.dispatch(CallerAction(it.id, RideActionType.BIKE_REFRESH)) }
        // With no argument, the state comes from RideUpdateForegroundService.isRideActive, so a
        // ride that is still running shows as running when the tab opens again.
        showRideState()
    }

    override fun onDestroyView() {
        presenter.detachView()
        running.clear()
        root = null
        super.onDestroyView()
    }

    private fun text(id: Int): TextView? = root?.findViewById(id)

    /**
     * Checks are made in order. With no selected bike, a message is shown. With the fine location
     * permission already granted, the ride starts. Otherwise the permission is requested and the
     * launcher callback continues.
     */
    private fun onStartClicked() {
        if (AppStore.instance.state.bikeState.bike == null) {
            text(R.id.rideStatusText)?.setText(R.string.ride_no_bike)
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startRide()
        } else {
            locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Resets the shared LocationTimer whose ticks showRideState displays, then starts the service
     * in the foreground. The UI switches to active directly instead of reading isRideActive.
     */
    private fun startRide() {
        LocationTimer.getInstance().reset()
        val intent = Intent(requireContext(), RideUpdateForegroundService::class.java).setAction("ACTION_START_FOREGROUND_SERVICE")
        ContextCompat.startForegroundService(requireContext(), intent)
        showRideState(true)
    }

    /**
     * Stopping uses a plain startService carrying the stop action. The UI switches to inactive
     * without waiting for the service.
     */
    private fun stopRide() {
        val intent = Intent(requireContext(), RideUpdateForegroundService::class.java).setAction("ACTION_STOP_FOREGROUND_SERVICE")
        requireContext().startService(intent)
        showRideState(false)
    }

    /** While a ride runs: its time and distance, and the stop button; else the start button. */
    private fun showRideState(active: Boolean = RideUpdateForegroundService.isRideActive) {
        val view = root ?: return
        // Drops the previous subscriptions so repeated calls do not stack timers. The texts below
        // are blanked so that stale values are not shown before the first new tick.
        running.clear()
        view.findViewById<View>(R.id.startRideButton)?.visibility = if (active) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.stopRideButton)?.visibility = if (active) View.VISIBLE else View.GONE
        text(R.id.rideStatusText)?.setText(if (active) R.string.ride_is_active else R.string.ride_not_active)
        text(R.id.rideTimerText)?.text = ""
        text(R.id.rideDistanceText)?.text = ""
        if (active) {
            running.add(LocationTimer.getInstance().tickObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe { text(R.id.rideTimerText)?.text = it })
            // Without a RideTracker, no distance subscription is made and the distance text stays
            // empty.
            RideTracker.getOrCreate(requireContext())?.distanceSubject?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { text(R.id.rideDistanceText)?.text = getString(R.string.ride_distance_km, it) }
                ?.let { running.add(it) }
        }
    }

    /**
     * Ignored when the fragment is no longer attached to an activity.
     */
    private fun onRideRecorded(ride: Ride) {
        val activity = activity ?: return
        LevelUtil.openLevel(activity, RideSummaryFragment.newInstance(ride.id, RideFragmentType.GalvoNor, false),
            "com.privalio.component.phoneasgps.fragment.RideSummaryFragment")
    }

    override fun showBike(bike: Bike?) {
        text(R.id.bikeNameText)?.text = bike?.name
    }

    /**
     * Rebuilds the rows from scratch. Each binding inflates with attachToParent true, so the row
     * is added to the list. The holder's listener is this fragment, so a row click lands in
     * openRideDetails. An empty list leaves no rows and keeps the empty text hidden.
     */
    override fun showRides(rides: List<Ride>) {
        val list = root?.findViewById<LinearLayout>(R.id.latestRidesList) ?: return
        list.removeAllViews()
        text(R.id.noRidesText)?.visibility = View.GONE
        for (ride in rides) {
            val binding = RideItemBinding.inflate(layoutInflater, list, true)
            RideViewHolder(binding).apply {
                bindRide(ride)
                setListener(this@GalvoNorFragment)
            }
        }
    }

    /**
     * Clears the rows and shows the no-rides text in their place.
     */
    override fun showEmpty() {
        root?.findViewById<LinearLayout>(R.id.latestRidesList)?.removeAllViews()
        text(R.id.noRidesText)?.apply {
            setText(R.string.no_rides_recorded)
            visibility = View.VISIBLE
        }
    }

    /**
     * The throwable is not shown. Rows already drawn stay, with the error text shown below them.
     */
    override fun onError(throwable: Throwable) {
        text(R.id.noRidesText)?.apply {
            setText(R.string.ride_error)
            visibility = View.VISIBLE
        }
    }

    override fun openRideDetails(rideId: Int) {
        LevelUtil.openLevel(requireActivity(), RideDetailFragment.newInstance(rideId, RideFragmentType.GalvoNor),
            "com.privalio.component.ride.fragment.RideDetailsFragment")
    }
}
