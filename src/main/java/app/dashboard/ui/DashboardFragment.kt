/*
 * Builds the dashboard screen. When the view is created, it hides the activity toolbar, registers
 * itself as the navigation host's fragment-type listener, sizes a top spacer, and then places the
 * location, rides and geofence cards as child fragments in a single transaction. When the host
 * reports the location dashboard type, a hint is animated in on the location card and animated out
 * two seconds later. The listener set in onViewCreated is cleared only in onDestroy.
 */
package app.dashboard.ui

import analytics.ScreenTracker

import base.BaseFragment

import databinding.FragmentDashboardBinding

import hint.CardHintAnimator

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView

import com.privalio.R
import com.privalio.activity.DashboardActivity

import main.NavigationHost

import model.FragmentType

import navigation.FragmentTypeListener

import store.AppStore

import util.UiUtil

class DashboardFragment : BaseFragment<Any>(), FragmentTypeListener {

    private var binding: FragmentDashboardBinding? = null

    companion object DashboardFactory {
        fun create(): DashboardFragment {

            return DashboardFragment()
        }

        /**
         * Same result as create: a new instance with no arguments bundle.
         */
        fun newInstance(): DashboardFragment = create()
    }

    private fun addCards() {

        // The lambda parameter is a FragmentTransaction, not a transition. Every replace below
        // only takes effect at the single commit, so the cards are attached together.
        childFragmentManager.beginTransaction().let { transition ->

            transition.replace(
                R.id.location_card,
                LocationMapFragment.create(),
                "com.privalio.LocationCardFragment"
            )
            val features = AppStore.getInstance().getState().getFeatureState().getFeatures()
            // The features object or its flag may be null. Comparing with true treats both null
            // cases as enabled, so the rides card is skipped only when ridesDisabled is exactly
            // true.
            if (features?.ridesDisabled != true) {
                transition.replace(
                    R.id.rides_card,
                    RidesCardFragment.newInstance(),
                    "com.privalio.RidesCardFragment"
                )
            }

            transition.replace(
                R.id.geofences_card,
                GeofenceListFragment.create(),
                "com.privalio.GeofencesCardFragment"
            )

            transition.commit()
        }
    }


    override fun onResume() {
        super.onResume()
        ScreenTracker.trackScreen("location.dashboard")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity.
        val activity = this.activity as DashboardActivity
        activity.setToolbarVisible(false)
        startPostponedEnterTransition()
        NavigationHost.setFragmentTypeListener(this)


        // getIdentifier returns 0 when no such dimen exists, and the branch below then subtracts
        // nothing.
        val navigationBarHeight =
            resources.getIdentifier("design_bottom_navigation_height", "dimen", requireContext().packageName)
        val height = if (navigationBarHeight > 0) {
            resources.getDimensionPixelSize(navigationBarHeight)
        } else {
            0
        }
        binding?.topSpace?.let {
            val params = it.layoutParams as LinearLayoutCompat.LayoutParams
            // The spacer takes 30 percent of the screen height left after the bottom bar. A 2000
            // px screen with a 168 px bar gives (2000 - 168) * 0.3 = 549.6, truncated to 549 px.
            params.height = ((UiUtil.getScreenHeight(requireActivity())-height) * 0.3).toInt()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.layoutParams = params
        }
        // Runs on every view creation. Because replace is used, each card container still ends up
        // holding one fragment.
        addCards()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentDashboardBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        NavigationHost.setFragmentTypeListener(null)

    }

    private fun showCardHint(location: CardView) {
        CardHintAnimator().animateOut(requireContext(),location)
    }

    override fun onFragmentTypeChanged(fragmentType: FragmentType) {
        if(fragmentType == FragmentType.LocationDashBoard){
            binding?.locationCard?.let {
                // The inner it is the card view and shadows the outer binding value.
                it.cardView?.let {
                    CardHintAnimator().animateIn(requireContext(),it)
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The posted callback is not cancelled on teardown. The isAdded check
                        // keeps requireContext from throwing if the fragment was removed during
                        // the 2000 ms delay.
                        if (isAdded) showCardHint(it)
                    }, 2000)
                }
            }

        }
    }

}
