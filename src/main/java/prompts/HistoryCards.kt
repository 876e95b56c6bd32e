package prompts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.R
import app.filter.FilterPresenter
import app.history.ui.FilterMenuAdapter
import app.history.ui.OnBoardingPagerAdapter
import app.locationhistory.LocationHistoryFragment
import app.store.AppStore
import com.privalio.customviews.IndicatorView
import listeners.FilterListener
import prefs.PreferencesProvider
import java.util.Date

/**
 * A card over the location history map (in its v_cont_map container). Closing it pops it when it
 * is the back stack's top entry (the card it replaced comes back), else removes it.
 */
abstract class HistoryCard(private val layout: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.close_button)?.setOnClickListener { close() }
    }

    protected fun host(): LocationHistoryFragment? =
        activity?.supportFragmentManager?.fragments?.filterIsInstance<LocationHistoryFragment>()?.lastOrNull()

    fun close() {
        val manager = parentFragmentManager
        val top = manager.backStackEntryCount - 1
        if (top >= 0 && manager.getBackStackEntryAt(top).name == tag) manager.popBackStack()
        else manager.beginTransaction().remove(this).commit()
    }
}

/** A message with one action. */
class ActionPromptFragment : HistoryCard(R.layout.history_prompt) {
    private var message: String? = null
    private var button: String? = null
    private var action: (() -> Unit)? = null

    companion object {
        fun create(message: String, button: String, action: () -> Unit) = ActionPromptFragment().also {
            it.message = message
            it.button = button
            it.action = action
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The action cannot be kept across recreation, so a recreated card is taken away.
        if (action == null) {
            close()
            return
        }
        view.findViewById<TextView>(R.id.prompt_message).text = message
        view.findViewById<Button>(R.id.prompt_button).apply {
            text = button
            setOnClickListener { action?.invoke() }
        }
    }
}

/** Nothing to show for the chosen filters yet: leads to the filter menu. */
class TrackingWelcomeFragment : HistoryCard(R.layout.history_prompt) {
    companion object {
        fun newInstance() = TrackingWelcomeFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.prompt_message).setText(R.string.tracking_welcome)
        view.findViewById<Button>(R.id.prompt_button).apply {
            setText(R.string.enable_location)
            setOnClickListener { host()?.onPromptRequested() }
        }
    }
}

/**
 * The location filters the map shows (route of the day, geofences, dealers, range); a change
 * reloads the map with the chosen ones.
 */
class LocationPermissionFragment : HistoryCard(R.layout.history_filters), FilterListener {
    private var adapter: FilterMenuAdapter? = null

    companion object {
        fun newInstance() = LocationPermissionFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bike = AppStore.instance.state.bikeState.bike
        adapter = FilterMenuAdapter(requireContext(), this, Date(), bike?.lastLocation != null)
        view.findViewById<RecyclerView>(R.id.filter_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LocationPermissionFragment.adapter
        }
    }

    override fun onFilterChanged() {
        val bike = AppStore.instance.state.bikeState.bike ?: return
        val filters = adapter?.items?.filter { it.selected }?.mapNotNull { it.tag }.orEmpty()
        // The bike travels in the action's page field, as the summary epic reads it.
        FilterPresenter().applyFilters(filters, bike.id, Date())
    }

    override fun onFilterRecycled() {}
}

/** The location history's welcome pages; done once, then the filter menu opens. */
class WelcomePagesFragment : HistoryCard(R.layout.history_welcome) {
    companion object {
        fun newInstance() = WelcomePagesFragment()

        fun setSeen(context: Context) =
            PreferencesProvider.getPreferences(context).edit().putBoolean("hasSeenLocationWelcomePages", true).apply()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pages = OnBoardingPagerAdapter(requireContext())
        val pager = view.findViewById<ViewPager>(R.id.welcome_pager)
        val indicator = view.findViewById<IndicatorView>(R.id.welcome_indicator)
        val next = view.findViewById<Button>(R.id.welcome_next)
        pager.adapter = pages
        fun show(page: Int) {
            indicator.setPages(pages.count, page, pages)
            next.setText(if (page >= pages.count - 1) R.string.welcome_done else R.string.welcome_next)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = show(position)
        })
        show(0)
        next.setOnClickListener {
            if (pager.currentItem < pages.count - 1) pager.currentItem = pager.currentItem + 1
            else {
                setSeen(requireContext())
                val history = host()
                close()
                history?.onPromptRequested()
            }
        }
    }
}
