/*
 * Shows the geofence card as a list. A GeofencesPresenter is attached in onResume and detached in
 * onPause, onDestroyView and onDestroy. The presenter answers through showEmpty, showGeofences and
 * onError, which set the binding's empty and loading flags and refill the one list the adapter
 * reads. Taps on a row, the add action and the map action each open another screen through
 * LevelUtil.
 */
package app.dashboard.ui

import adapter.GeofenceAdapter

import app.level.LevelUtil

import base.BaseFragment

import contract.GeofencesView

import databinding.FragmentGeofencesCardBinding

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.privalio.R
import com.privalio.ctkit.sdk.data.Geofence

import app.geofence.ui2.GeofenceEditFragment
import app.geofence.ui2.GeofenceFragment

import listener.GeofenceItemListener
import listener.GeofencesCardListener

import presenter.GeofencesPresenter

class GeofenceListFragment : BaseFragment<Any>(),
    GeofenceItemListener,
    GeofencesView, GeofencesCardListener {

    private var binding: FragmentGeofencesCardBinding? = null
    private var presenter: GeofencesPresenter? = null
    private var adapter: GeofenceAdapter? = null
    /**
     * The adapter keeps a reference to this list from onCreate on. Updates must therefore change
     * the contents in place, never swap the list.
     */
    private val geofences: ArrayList<Geofence> = arrayListOf()

    companion object GeofenceListFactory {

        fun create(): GeofenceListFragment {
            val fragment = GeofenceListFragment()
            val args = Bundle()
            // Gives the fragment an empty arguments bundle; nothing is read from it here.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = TransitionInflater.from(context)
        sharedElementEnterTransition = inflater.inflateTransition(android.R.transition.slide_top)
        presenter = GeofencesPresenter()
        // Created once per fragment instance, so the same adapter and list are reused when the
        // view is recreated and are reattached at the end of onViewCreated.
        adapter = GeofenceAdapter(geofences, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGeofencesCardBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dividerItemDecoration =
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        ContextCompat.getDrawable(
            requireContext(),
            R.drawable.divider_1dp
        )?.let {
            dividerItemDecoration.setDrawable(it)
        }
        binding?.setListener(this)
        binding?.header?.setListener(this)
        binding?.let {
            // The card starts as loading and non-empty until the presenter's first callback
            // decides which state to show.
            it.setEmpty(false)
            setLoadingState(true)
            it.geofencesList.setHasFixedSize(true)
            it.geofencesList.layoutManager =
                LinearLayoutManager(it.geofencesList.context)
            it.geofencesList.addItemDecoration(dividerItemDecoration)
            it.geofencesList.adapter = adapter

        }

    }

    override fun showEmpty() {
        binding?.setEmpty(true)
        setLoadingState(false)
    }

    override fun showGeofences(geofences: List<Geofence>) {
        binding?.setEmpty(false)
        // Clearing and refilling the shared list, then calling notifyDataSetChanged, rebinds every
        // row with the new contents.
        this.geofences.clear()
        this.geofences.addAll(geofences as ArrayList<Geofence>)
        adapter?.notifyDataSetChanged()
        setLoadingState(false)
    }

    override fun onError(t: Throwable) {
        t.printStackTrace()
        // On error the empty state appears only if no earlier load left items. A list loaded
        // before stays visible.
        binding?.setEmpty(geofences.isEmpty())
        setLoadingState(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // detachView can run up to three times in one teardown, via onPause, onDestroyView and
        // onDestroy.
        setLoadingState(false)
        presenter?.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onPause() {
        super.onPause()
        setLoadingState(false)
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Results reach this view only between onResume and the next onPause, since the presenter
        // is detached in onPause.
        presenter?.attachView(this)
    }

    fun setLoadingState(loading: Boolean){
        binding?.setLoading(loading)
    }

    override fun onGeofenceSelected(id: Int) {
        // Opens the map screen for the tapped geofence id. onShowGeofenceMap opens the same screen
        // without an id.
        LevelUtil.openLevel(requireActivity(), GeofenceFragment.newInstance(id), "com.privalio.GeofencesMapFragment")
    }

    override fun onAddGeofence() {
        LevelUtil.openLevel(requireActivity(), GeofenceEditFragment.newInstance(), "com.privalio.component.geofence.fragment")
    }

    override fun onShowGeofenceMap() {
        LevelUtil.openLevel(requireActivity(), GeofenceFragment.newInstance(), "com.privalio.GeofencesMapFragment")
    }

}
