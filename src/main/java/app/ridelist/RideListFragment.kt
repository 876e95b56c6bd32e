/*
 * Shows the user's rides as a list grouped under month headers, or a single placeholder ride when
 * the app store holds none. In onViewCreated it attaches the presenter, creates the adapter over
 * the shared items list, sets up the recycler view and the scroll listener that pages in more
 * rides, and then loads rides from the AppStore state. Selecting the ride-list fragment type
 * highlights the info card for two seconds. onDestroyView detaches the presenter, removes the
 * summary close listener and drops the binding, so UI calls made through the binding after that
 * are skipped.
 */
package app.ridelist

import adapters.RideListAdapter
import analytics.Analytics
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import app.level.LevelUtil
import app.rides.presenter.RideListPresenter
import app.galvonor.RideSummaryFragment
import app.subscription.AppHelper
import app.ui.BikeCallback
import app.util.ContactDialog
import base.BaseFragment
import com.privalio.ctkit.sdk.data.Ride
import com.privalio.ctkit.sdk.service.RideService2
import databinding.RideListBinding
import java.util.Calendar
import listeners.FragmentNavigationListener
import listeners.RideListListener
import listeners.RideListView
import com.privalio.R
import org.joda.time.DateTime
import ride.RideFragmentType
import ride.RideListItem
import app.state.RidesListState
import store.AppStore

class RideListFragment : BaseFragment<Any?>(), RideListView, RideListListener, FragmentNavigationListener, BikeCallback {

    /**
     * Set in onCreateView and nulled in onDestroyView; every use goes through ?. so that calls
     * made after the view is gone skip the UI work.
     */
    private var binding: RideListBinding? = null
    internal val presenter = RideListPresenter()
    private var rideAdapter: RideListAdapter? = null
    /**
     * Total record count from the store metadata, which RideScrollListener reads to decide whether
     * another page exists.
     */
    internal var totalRecords = 0
    private var listHeight = 0

    /**
     * The adapter uses this list by reference; showRides mutates it in place and then notifies the
     * adapter.
     */
    private val items: ArrayList<RideListItem> = ArrayList()

    companion object {
        fun newInstance(): RideListFragment {
            val fragment = RideListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    private fun loadRides() {
        val state: RidesListState = AppStore.get().state.ridesState
        // A missing meta counts as zero records.
        val totalRecords = state.meta?.totalRecords ?: 0
        if (state.rides.isNotEmpty()) {
            showRides(state.rides, totalRecords)
        } else {
            showPlaceholderRide()
        }
    }

    override fun showRides(rides: List<Ride>, totalRecords: Int) {
        binding?.setShowPlaceholder(false)
        this.totalRecords = totalRecords
        // Clearing first makes each call replace the whole list instead of appending to it.
        items.clear()
        // a month header precedes the first ride of each month
        var month: Int? = null
        for (ride in rides) {
            // When startDate is null, Joda's DateTime uses the current time for the month, and the
            // let below then skips the header while the ride is still added.
            val rideMonth: Int = DateTime(ride.startDate).monthOfYear
            // A header is added only when the month differs from the previous ride's month;
            // example: rides on 3 Mar, 20 Mar and 2 Feb give header Mar, ride, ride, header Feb,
            // ride.
            if (month == null || rideMonth != month) {
                month = rideMonth
                ride.startDate?.let {
                    items.add(
                            RideListItem.ofHeader(
                                    AppHelper.formatDate(
                                            requireContext(),
                                            R.string.date_format_monthyear,
                                            it
                                    )
                            )
                    )
                }
                items.add(RideListItem.ofRide(ride))
            } else {
                items.add(RideListItem.ofRide(ride))
            }
            rideAdapter?.notifyDataSetChanged()
        }
    }

    override fun onRideListEmpty() {
        // no-op

    }

    override fun onFragmentTypeSelected(fragmentType: RideFragmentType) {
        if (fragmentType === RideFragmentType.RideList) {
            binding?.infoCard?.card?.let { card ->
                ContactDialog().startHighlight(requireContext(), card)
                val fragment = this
                // Posted to the main looper so that the highlight ends on the UI thread 2000 ms
                // later.
                Handler(Looper.getMainLooper()).postDelayed({ fragment.endCardHighlight(card) }, 2000)
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is set on the activity's window, so shared elements entering that activity animate
        // their bounds over 300 ms.
        requireActivity().window.sharedElementEnterTransition = ChangeBounds().setDuration(300)

    }

    private fun endCardHighlight(view: CardView) {
        val notifier = ContactDialog()
        // the fragment may have been detached during the delay
        context?.let { notifier.endHighlight(it, view) }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RideListBinding.inflate(inflater, container, false)
        binding?.root?.let { view ->
            LevelUtil.applyLevelStyle(view, requireActivity())
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with attachView in onViewCreated, which ties the presenter to the lifetime of
        // the view rather than of the fragment.
        presenter.detach()
        // Undoes the setCloseListener(this) call made in onViewCreated.
        RideSummaryFragment.setCloseListener(null)
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackPage("paag.rideList")
    }

    override fun showPlaceholderRide() {
        //show placeholder ride
        binding?.let { binding ->
            binding.setShowPlaceholder(true)
            // This Ride is only used to build the placeholder's date and name; it is never added
            // to items.
            val ride = Ride()
            binding.placeholderRide.titleTextView.text = getString(R.string.no_rides_recorded)
            // Dated now, so the placeholder shows today's date and buildRideName receives the
            // current time.
            ride.startDate = Calendar.getInstance().time

            binding.placeholderRide.dateTextView.text = ride.startDate?.let {
                AppHelper.formatDate(
                        requireContext(),
                        R.string.date_format_date_short,
                        it
                )
            }

            val name: String = RideService2().buildRideName(ride)
            ride.name = AppHelper.getTranslatedString(name, binding.placeholderRide.rideNameTextView.context)
            binding.placeholderRide.rideNameTextView.text = AppHelper.getTranslatedString(name, binding.placeholderRide.rideNameTextView.context)
            AppHelper.setDayPartIcon(name, binding.placeholderRide.rideImgView)
        }
    }

    override fun openRideDetails(rideId: Int) {
        val activity = requireActivity()
        val fragment = RideDetailFragment.newInstance(rideId, RideFragmentType.RideList)
        LevelUtil.openLevel(activity, fragment, "com.privalio.component.ride.fragment.RideDetailsFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.setListener(this)
        // The presenter is attached before loadRides runs at the end of this method.
        presenter.attachView(this)

        // The adapter wraps items by reference, so later changes to items appear after a notify.
        rideAdapter = RideListAdapter(items, this)

        binding?.let { binding ->
            RideSummaryFragment.setCloseListener(this)
            // The placeholder stays visible until loadRides decides; showRides turns it off.
            binding.setShowPlaceholder(true)

            binding.header.setListener(this)
            binding.header.setTitle(context?.getString(R.string.ride_title))

            with(binding.rideRecyclerView) {
                // Tells the RecyclerView that changes to its items do not change its own size, so
                // it can skip re-measuring itself.
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = rideAdapter

            }

            // Runs on every global layout pass, so listHeight follows the measured content height
            // after each pass.
            binding.root.viewTreeObserver.addOnGlobalLayoutListener {
                listHeight = binding.contentLayout.measuredHeight
            }
        }


        // The layout manager is set above before this line runs, and RideScrollListener casts it
        // to LinearLayoutManager.
        binding?.rideRecyclerView?.addOnScrollListener(RideScrollListener(this, binding?.rideRecyclerView?.layoutManager))

        // Uses only what AppStore already holds; further pages come through the scroll listener
        // and presenter.loadMoreRides.
        loadRides()

    }

    override fun onError(throwable: Throwable) {
        // Errors are only printed, and the list keeps its current contents.
        throwable.printStackTrace()
    }

    override fun goBack() {
        val manager = activity?.supportFragmentManager
        // Does nothing when the fragment has no activity.
        manager?.popBackStack()
    }

}
