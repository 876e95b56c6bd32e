/*
 * Map type panel that opens and closes with a circular reveal and, on a choice, switches the map
 * style of the BaseMapFragment given to newInstance. The map type button and each option selection
 * both toggle the panel. When closing, HideOnEndListener finishes the animation by hiding the
 * panel and showing the button again. Style changes go through setStyleUri on the map fragment,
 * which swaps the style without rebuilding its components.
 */
package app.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.databinding.MapSettingsBinding
import app.filters.OptionListener
import app.history.ui.OptionsAdapter
import app.locationhistory.LocationHistoryFragment
import base.BaseFragment
import kotlin.math.hypot

class MapSettingsFragment : BaseFragment<Any>(), OptionListener {

    private var binding: MapSettingsBinding? = null

    private var adapter: OptionsAdapter? = null
    /**
     * Set only by newInstance and not kept in the arguments, so a fragment recreated by the system
     * has none and choices then leave the map style unchanged.
     */
    private var mapFragment:BaseMapFragment<*>? = null

    companion object {

        fun newInstance(map:BaseMapFragment<*>): MapSettingsFragment {
            val fragment = MapSettingsFragment()
            fragment.mapFragment = map
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private fun onRecenterClicked(v: View) {
        toggleRevealAnimation()
    }

    /**
     * The panel counts as closed whenever it is not VISIBLE. The radius runs between 0 and the
     * panel's diagonal, measured from its top-right corner (x = width, y = 0). For example, a 300
     * × 400 px panel reveals up to a 500 px radius.
     */
    private fun toggleRevealAnimation() {
        binding ?. let {
            val hidden = it.mapTypePanel.visibility != View.VISIBLE
            val maxRadius = hypot(it.mapTypePanel.width.toDouble(), it.mapTypePanel.height.toDouble()).toFloat()
            val startRadius = if (hidden) 0f else maxRadius
            val endRadius = if (hidden) maxRadius else 0f
            val anim = ViewAnimationUtils.createCircularReveal(
                it.mapTypePanel, it.mapTypePanel.width, 0, startRadius, endRadius
            )
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.duration = 250L
            // When opening, the panel must be visible before the animation starts for the reveal
            // to show, and the button hides at once; when closing, both change only when the
            // animation ends.
            if (hidden) {
                it.mapTypePanel.visibility = View.VISIBLE
                it.mapTypeButton.rippleColor =
                    ContextCompat.getColor(requireContext(), R.color.colorAccent)
                it.mapTypeButton.hide()
            } else {
                anim.addListener(HideOnEndListener(it))
            }
            anim.start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MapSettingsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onOptionSelected(type: String) {
        // Picking an option toggles the panel too, which closes it while it is open.
        toggleRevealAnimation()
        // Logs the event only when the entry at index size − 2 of parentFragmentManager.fragments is a
        // LocationHistoryFragment. This needs at least three entries.
        if (parentFragmentManager.fragments.size - 2 > 0 && parentFragmentManager.fragments.get(parentFragmentManager.fragments.size - 2) is LocationHistoryFragment) {
            Analytics.logEvent(AnalyticsEvent.LOCATION_HISTORY_MAP_TYPE_CHANGED)
        }
        // Types are matched against the localized strings: satellite and terrain load fixed Mapbox
        // style URIs, and standard loads the resource applyStyle uses by default. Any other type
        // changes no style but is still marked selected.
        if (type == getString(R.string.satellite)) {
            mapFragment?.setStyleUri("mapbox://styles/mapbox/satellite-v9")
        } else if (type == getString(R.string.terrain)) {
            mapFragment?.setStyleUri("mapbox://styles/mapbox/outdoors-v12")
        } else if (type == getString(R.string.standard)) {
            mapFragment?.setStyleUri(getString(R.string.navigation_guidance_day))
        }
        adapter?.setSelectedType(type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This fragment is the adapter's listener, so choices come back through onOptionSelected.
        this.adapter = OptionsAdapter(requireContext(), this)
        binding?.mapTypeList?.adapter = this.adapter
        binding?.mapTypeList?.setHasFixedSize(true)
        binding?.mapTypeList?.layoutManager = LinearLayoutManager(binding?.mapTypeList?.context)
        binding?.mapTypeButton?.setOnClickListener { v ->
            onRecenterClicked(v)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Holds its own binding reference, so the end callback does not go through the fragment.
     */
    class HideOnEndListener constructor(mapSettingsBinding: MapSettingsBinding) :
        AnimatorListenerAdapter() {

        private val binding: MapSettingsBinding = mapSettingsBinding
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            binding.mapTypeButton.show()
            // INVISIBLE rather than GONE keeps the panel laid out, so its width, height and the
            // next reveal radius stay nonzero.
            binding.mapTypePanel.visibility = View.INVISIBLE
        }
    }
}
