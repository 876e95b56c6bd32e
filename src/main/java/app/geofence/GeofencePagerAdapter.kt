/*
 * Pages a list of geofences for a ViewPager, inflating one data-bound card per page. setGeofences
 * replaces the list and refreshes the pager. instantiateItem fills each card from the list, from
 * the stats held in the shared AppStore, and from the listener. isViewFromObject matches each page
 * by its root view.
 */
package app.geofence

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.privalio.ctkit.sdk.data.Geofence
import databinding.GeofenceItemBinding
import listeners.GeofenceListener
import store.AppStore
import kotlin.math.ceil

class GeofencePagerAdapter(private val mContext: Context, private val mListener: GeofenceListener) : PagerAdapter() {
    private var geofences: MutableList<Geofence> = ArrayList()

    fun setGeofences(geofences: MutableList<Geofence>) {
        this.geofences = geofences
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return geofences.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding: GeofenceItemBinding = GeofenceItemBinding.inflate(
            LayoutInflater.from(mContext),
            container, false
        )

        container.addView(binding.root)

        binding.geofence = geofences[position]
        // Binds the diameter rounded up: a radius of 10.2 gives 20.4, which is bound as 21.0.
        binding.radius = ceil((geofences[position].radius * 2))

        // With an empty stats list, stats is left unbound. Otherwise singleOrNull gives null when
        // no entry matches this geofence's id, and also when more than one does.
        if (!AppStore.getInstance().state.geofenceStatsState.stats.isEmpty()) {
            binding.stats =
                AppStore.getInstance().state.geofenceStatsState.stats
                    .singleOrNull { s -> s.geofenceId == geofences[position].id }
        }

        binding.listener = mListener

        binding.multiple = geofences.size > 1

        // The first page disables previous and the last page disables next, so with a single
        // geofence both buttons are disabled.
        if (position == 0) {
            binding.previousButton.isEnabled = false
        }
        if (position == geofences.size - 1) {
            binding.nextButton.isEnabled = false
        }

        // The counter is 1-based: page index 2 of 5 geofences is shown as 3 of 5.
        binding.position = position + 1
        binding.total = geofences.size

        return binding.root
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }
}
