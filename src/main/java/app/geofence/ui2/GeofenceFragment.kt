/*
 * showGeofences stores a copy of the presenter's list, fills the pager and picks the start page.
 * Each page change then calls focus, which centres the map on that geofence. A loaded statistics
 * state from AppStore rebuilds the cards while keeping the current page. The map and the list may
 * arrive in either order, because both onMapReady and showGeofences draw and focus. The store
 * subscription and the presenter are set up in onViewCreated and released in onDestroyView.
 */
package app.geofence.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.databinding.GeofenceMapBinding
import app.geofence.GeofencePagerAdapter
import app.geofence2.GeofenceListPresenter
import app.geofenceview.GeofenceListView
import app.level.LevelUtil
import app.map.BaseMapFragment
import app.state.GeofenceStatsState
import app.store.AppStore
import app.store.StoreSubscriber
import com.privalio.ctkit.sdk.data.Geofence
import listeners.GeofenceListener

/**
 * The bike's geofences on the map, one card each in a pager with its size and this month's
 * statistics; the card of the geofence asked for (or the first) is shown and the map centred on
 * it. From here a geofence is edited or a new one made.
 */
class GeofenceFragment : BaseMapFragment<Any>(), GeofenceListView, GeofenceListener, StoreSubscriber<GeofenceStatsState> {

    companion object {
        /**
         * Without an id, no "geofence_id" key is stored, and showGeofences then opens on the first
         * card.
         */
        fun newInstance(geofenceId: Int? = null) = GeofenceFragment().apply {
            arguments = Bundle().apply { geofenceId?.let { putInt("geofence_id", it) } }
        }

        fun create(geofenceId: Int?) = newInstance(geofenceId)
    }

    private var binding: GeofenceMapBinding? = null
    private var presenter: GeofenceListPresenter? = null
    private var adapter: GeofencePagerAdapter? = null
    /**
     * Replaced by a copy on every showGeofences call. focus reads it by pager position, so its
     * order must match the adapter's pages.
     */
    private var geofences: MutableList<Geofence> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GeofenceMapBinding.inflate(inflater, container, false)
        binding?.root?.let { LevelUtil.applyLevelStyle(it, requireActivity()) }
        setMapView(binding?.mapView)
        setMapboxMap(binding?.mapView?.getMapboxMap())
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GeofencePagerAdapter(requireContext(), this)
        binding?.let {
            it.pager.adapter = adapter
            it.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = focus(position)
            })
            it.backButton.setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
            it.addButton.setOnClickListener { openEditor(null) }
        }
        presenter = GeofenceListPresenter().also { it.attachView(this) }
        // skipRepeats lets onStateChanged run only when the statistics state actually changes.
        AppStore.instance.subscribe(this) { state -> state.select { it.geofenceStatsState }.skipRepeats() }
    }

    override fun onDestroyView() {
        // Unsubscribes before binding is nulled, so no state change reaches a destroyed view.
        AppStore.instance.unsubscribe(this)
        presenter?.onDestroy()
        super.onDestroyView()
        binding = null
    }

    /**
     * Covers the case where the list arrived before the map: the geofences are drawn and the
     * current page is focused once layerComponent exists.
     */
    override fun onMapReady() {
        layerComponent?.addAll2(geofences)
        focus(binding?.pager?.currentItem ?: 0)
    }

    override fun showGeofences(geofences: List<Geofence>) {
        this.geofences = ArrayList(geofences)
        adapter?.setGeofences(this.geofences)
        // Setting the adapter again makes the pager rebuild its pages from the new list.
        binding?.pager?.adapter = adapter
        binding?.setEmpty(geofences.isEmpty())
        layerComponent?.addAll2(this.geofences)
        val wanted = arguments?.takeIf { it.containsKey("geofence_id") }?.getInt("geofence_id")
        // indexOfFirst gives -1 for a missing or unknown id, which is coerced to the first card.
        // For example, with ids [4, 7, 9], a wanted 7 gives page 1 and a wanted 12 gives page 0.
        val index = this.geofences.indexOfFirst { it.id == wanted }.coerceAtLeast(0)
        binding?.pager?.currentItem = index
        // Called directly because setting the page the pager is already on does not fire
        // onPageSelected.
        focus(index)
    }

    override fun showError(error: Throwable) {
        Toast.makeText(requireContext(), error.message, Toast.LENGTH_SHORT).show()
    }

    /** New statistics: the cards are made again to show them. */
    override fun onStateChanged(state: GeofenceStatsState) {
        // Setting the adapter again redraws the cards but puts the pager back on page 0, so the
        // page is saved first and restored afterwards.
        if (state.isLoaded && geofences.isNotEmpty()) {
            val page = binding?.pager?.currentItem ?: 0
            binding?.pager?.adapter = adapter
            binding?.pager?.currentItem = page
        }
    }

    /**
     * An out-of-range position, for example on an empty list, does nothing. Half the map view's
     * width is passed as the circle's on-screen diameter; a width of 0 before layout only centres
     * the map.
     */
    private fun focus(position: Int) {
        val geofence = geofences.getOrNull(position) ?: return
        layerComponent?.loadGeofence(requireActivity(), geofence, (binding?.mapView?.width ?: 0) / 2, false)
        layerComponent?.addAll2(geofences)
    }

    private fun openEditor(geofenceId: Int?) {
        LevelUtil.openLevel(requireActivity(), GeofenceEditFragment.create(geofenceId), "com.privalio.component.geofence.fragment")
    }

    override fun onPreviousClicked() {
        // ViewPager clamps the index, so Previous on the first card and Next on the last leave the
        // page unchanged.
        binding?.pager?.let { it.currentItem = it.currentItem - 1 }
    }

    override fun onNextClicked() {
        binding?.pager?.let { it.currentItem = it.currentItem + 1 }
    }

    override fun onEditGeofence(geofence: Geofence) = openEditor(geofence.id)
}
