/*
 * Shows the rides the presenter hands over as rows inflated into a plain LinearLayout, or an empty
 * note. The presenter is attached once the view exists and detached before it goes, and root is
 * cleared at the same time. Answers that arrive without a view therefore change nothing. A tapped
 * row comes back through RideListener and opens that ride's detail.
 */
package app.dashboard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.bike.presenter2.RidePresenter
import app.bike.view.RideView
import app.geofence.ui.RideViewHolder
import app.level.LevelUtil
import app.ridelist.RideDetailFragment
import base.BaseFragment
import com.privalio.R
import com.privalio.ctkit.sdk.data.Bike
import com.privalio.ctkit.sdk.data.Ride
import databinding.RideItemBinding
import ride.RideFragmentType
import rides.RideListener

/** The location tab's rides card: the selected bike's latest rides (RidePresenter), or a word that there are none. */
class RidesCardFragment : BaseFragment<Any>(), RideView, RideListener {
    private val presenter = RidePresenter()
    /**
     * Kept from onCreateView because showRides and showEmpty look up their views on it; null
     * outside the view's lifetime.
     */
    private var root: View? = null

    companion object {
        fun newInstance() = RidesCardFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_rides_card, container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttach(this)
    }

    override fun onDestroyView() {
        presenter.detachView()
        root = null
        super.onDestroyView()
    }

    /**
     * This card does not show the bike.
     */
    override fun showBike(bike: Bike?) {}

    override fun showRides(rides: List<Ride>) {
        val list = root?.findViewById<LinearLayout>(R.id.rides_list) ?: return
        // Old rows are removed first, so each call shows only the latest list.
        list.removeAllViews()
        // An empty list here leaves the card blank, because only showEmpty makes the empty note
        // visible.
        root?.findViewById<View>(R.id.rides_empty)?.visibility = View.GONE
        // Each row is inflated straight into the list (attach true), binds its ride and reports
        // taps to this fragment.
        rides.forEach { RideViewHolder(RideItemBinding.inflate(layoutInflater, list, true)).apply { bindRide(it); setListener(this@RidesCardFragment) } }
    }

    override fun showEmpty() {
        root?.findViewById<LinearLayout>(R.id.rides_list)?.removeAllViews()
        root?.findViewById<View>(R.id.rides_empty)?.visibility = View.VISIBLE
    }

    /**
     * A failed load shows the same state as having no rides.
     */
    override fun onError(throwable: Throwable) = showEmpty()

    override fun openRideDetails(rideId: Int) = LevelUtil.openLevel(requireActivity(), RideDetailFragment.newInstance(rideId, RideFragmentType.GalvoNor),
        "com.privalio.component.ride.fragment.RideDetailsFragment")
}
