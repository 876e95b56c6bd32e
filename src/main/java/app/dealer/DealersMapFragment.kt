/*
 * Lets the user pick a dealer on a Mapbox map and passes the choice back to DealerDetailFragment.
 * onViewCreated asks the presenter for dealers, and onDealersLoaded stores the list and draws
 * markers. onMapReady also draws markers and the bike info window from the stored list, so markers
 * are drawn from whichever data is present when each runs. A marker tap goes through selectDealer,
 * which eases the camera and shows a DealerInfoFragment card on the back stack. The card's
 * callback calls setDealer on the detail screen and then pops the back stack twice.
 */
package app.dealer

import app.R
import app.analytics.Analytics
import app.util.ContactDialog
import app.databinding.DealersMapBinding
import app.dealer.contract.DealersMapView
import app.dealer.presenter.DealerMapPresenter
import app.level.LevelUtil
import app.map.BaseMapFragment
import app.ui.BikeCallback
import app.subscription.AppHelper
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.component.history.cards.DealerInfoFragment
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapLoaded
import com.mapbox.maps.MapLoadedCallback
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.logo.logo
import java.util.ArrayList

class DealersMapFragment: BaseMapFragment<Any>(), DealersMapView, BikeCallback, MapLoadedCallback {

    private var binding: DealersMapBinding? = null
    private var dealerPresenter: DealerMapPresenter? = null
    private var bike: Bike? = null
    private var helper: ContactDialog? = null
    /**
     * Compared by id in selectDealer to tell a second tap on the same dealer from a new choice.
     */
    private var selectedDealer: Dealer? = null
    /**
     * Replaced as a whole by onDealersLoaded and empty until then, so onMapReady may see an empty
     * list.
     */
    private var dealers = arrayListOf<Dealer>()

    companion object {

        fun create(): DealersMapFragment {
            return DealersMapFragment()
        }
    }

    override fun onBikeCleared() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dealerPresenter = DealerMapPresenter()
        helper = ContactDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DealersMapBinding.inflate(inflater, container, false)
        binding?.let { LevelUtil.applyLevelStyle(it.root, requireActivity(), 4) }
        setMapboxMap(binding?.mapView?.mapboxMap)
        // Once the map has loaded, run() below is invoked with this fragment as the callback.
        getMapboxMap()?.subscribeMapLoaded(this)
        return binding?.root
    }

    override fun onMapReady() {
        // Marker clicks pass the tapped dealer's id to selectDealer; the layer is emptied before
        // the stored dealers are added, so markers are not duplicated.
        getDealerMarkerLayer()?.let { component ->
            component.setClickListener {
                selectDealer(it)
            }
            component.resetData()
            component.addAll(dealers)
        }
        getBikeInfoWindowComponent()?.let { component ->
            getBikeInfoWindowComponent()?.resetData()
            component.setClickListener {
                // A tap on the bike window re-renders it at the bike's last location, and only if
                // that location is known.
                bike?.lastLocation?.let { location -> getBikeInfoWindowComponent()?.renderComponent(location) }
            }
            component.resetData()
            bike?.lastLocation?.let { component.renderComponent(it) }
        }
        // No dealers: show the bike; one dealer: focus it; several: fit all markers.
        if (dealers.isEmpty()) {
            bike?.lastLocation?.let {
                AppHelper.moveCameraTo(getMapboxMap(), it, 10.0)
            }
        } else if (dealers.size == 1) {
            // Calling selectDealer again with the already selected id would take the close branch
            // and pop an open card, so this skips it.
            if (selectedDealer?.id != dealers.single().id) {
                selectDealer(dealers.single().id)
            }
        } else {
            getDealerMarkerLayer()?.fitToDealers(dealers)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            it.presenter = this
            attachToContainer(it.mapView)
        }
        setMapViewId(R.id.map_view)
        dealerPresenter?.attach(this)
        // The presenter is attached before loading so that onDealersLoaded can reach this view;
        // run() attaches it again once the map has loaded.
        dealerPresenter?.loadDealers()
        binding?.bindingCard?.let {
            it.onCloseListener = this
            it.setTitle(context?.getString(R.string.label_bike_dealer))
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.track("bike.dealerSelect")
    }

    /**
     * A second tap on the selected dealer pops the open card and returns, which toggles the card
     * off. If no DealerInfoFragment exists, the tap falls through and the card opens again.
     */
    private fun selectDealer(id: Int?) {
        // Tapping the already selected dealer closes its open info card.
        if (selectedDealer?.id == id) {
            requireActivity().supportFragmentManager.fragments.filterIsInstance<DealerInfoFragment>().let {
                if (it.isNotEmpty()) {
                    requireActivity().supportFragmentManager.popBackStackImmediate()
                    return
                }
            }
        }
        // single throws if no dealer, or more than one dealer, has this id.
        val dealer = dealers.single { dealer -> dealer.id == id }
        selectedDealer = dealer
        dealer.location?.let {
            getMapboxMap()?.let { map ->
                val cameraPosition = CameraOptions.Builder()
                    .zoom(14.0)
                    .center(Point.fromLngLat(it.lon, it.lat))
                    .build()

                // The camera moves over 800 ms to zoom 14 at the dealer; Point.fromLngLat takes
                // the longitude first.
                map.easeTo(
                    cameraPosition,
                    MapAnimationOptions.Builder().duration(800L).build()
                )
            }
        }
        selectedDealer?.let { showDealerInfoFragment(it) }
    }

    private fun showDealerInfoFragment(dealer: Dealer) {
        Analytics.track("bike.dealerOption")
        // An existing info card is popped, because it was added to the back stack; any other
        // fragment in the container is simply removed before the new card is added.
        val f = requireActivity().supportFragmentManager.findFragmentById(R.id.dealers_fragment_container)
        f?.let {
            if (it is DealerInfoFragment) {
                requireActivity().supportFragmentManager.popBackStackImmediate()
            } else {
                requireActivity().supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }
        // When the card reports a choice, the dealer goes to the detail screen, and then the back
        // stack is popped twice.
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.dealers_fragment_container, DealerInfoFragment.create(dealer, true, false) {
            pushDealerToDetail(it)
            requireActivity().supportFragmentManager.popBackStackImmediate()
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }).addToBackStack(tag).commit()
    }

    private fun pushDealerToDetail(dealer: Dealer?) {
        // Takes the first DealerDetailFragment the activity holds; if there is none, the choice is
        // dropped.
        val f = requireActivity().supportFragmentManager.fragments.filterIsInstance<DealerDetailFragment>()
        f.getOrNull(0)?.setDealer(dealer)
    }

    override fun onDestroy() {
        super.onDestroy()
        dealerPresenter?.detach()
        // Clearing the marker layer's handler drops any posted messages that would otherwise run
        // after destruction.
        getDealerMarkerLayer()?.handler?.removeCallbacksAndMessages(null)
    }

    override fun run(mapLoaded: MapLoaded) {
        getMapView()?.let {
            it.logo.position = Gravity.START
        }
        dealerPresenter?.attach(this)
    }

    /**
     * An empty list leaves the old markers on the map, but the stored list is still replaced. One
     * dealer is selected at once. Any other count, zero included, fits the camera, so three
     * dealers are framed together.
     */
    override fun onDealersLoaded(dealers: ArrayList<Dealer>) {
        this.dealers = dealers
        if (dealers.isNotEmpty()) {
            getDealerMarkerLayer()?.resetData()
            getDealerMarkerLayer()?.addAll(this.dealers)
        }
        if (this.dealers.size == 1) {
            selectDealer(this.dealers.single().id)
        } else {
            getDealerMarkerLayer()?.fitToDealers(this.dealers)
        }
    }

    override fun onBikeChanged(bike: Bike) {
        this.bike = bike
    }

    override fun onError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun popBack() {
        activity?.supportFragmentManager?.popBackStackImmediate()
    }
}
