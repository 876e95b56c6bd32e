/*
 * Builds the filter menu rows from a bundled JSON asset and binds each one to a
 * RouteFilterViewHolder. The constructor reads the asset once and keeps only available
 * FilterConfig entries. Each entry's selection is fixed at that moment, from routeAvailable or the
 * store's enabled filters. Binding gives every row the shared listener and the current
 * selectedDate, and setSelectedDate later swaps that date and redraws only the route row.
 */
package app.history.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.FilterConfig
import app.model.FilterType
import app.store.AppStore
import databinding.ItemFilterBinding
import app.ui.listener.FilterListener
import app.ui.viewholder.RouteFilterViewHolder
import app.geo.forEachJsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class FilterMenuAdapter constructor(context: Context, private val listener: FilterListener, private var selectedDate: Date, private val routeAvailable: Boolean) : RecyclerView.Adapter<RouteFilterViewHolder>() {

    val items = ArrayList<FilterConfig>()

    init {
        try {
            // Any failure while opening, reading or parsing is caught below and only printed, so
            // the adapter keeps whatever items were added before the failure, possibly none.
            val reader = BufferedReader(InputStreamReader(context.assets.open("location_history_filter_menu.json"), Charsets.UTF_8), 8192)
            val json = JSONArray(reader.use { it.readText() })
            json.forEachJsonObject { addFilterItem(it) }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun addFilterItem(jsonObject: JSONObject) {
        val item = FilterConfig(jsonObject)
        // Comparing with true drops entries whose availability is false as well as those where it
        // is null.
        if (item.isAvailable == true) {

            // Select the route one if the route filter is available, else select based on filter state
            item.setSelected(if (item.tag == FilterType.ROUTE && routeAvailable)
                true
            else
                AppStore.getInstance().state.vehicleState.enabledFilters.contains(item.tag))

            items.add(item)
        }
    }

    override fun onBindViewHolder(viewHolder: RouteFilterViewHolder, position: Int) {
        with(items[position]) {
            viewHolder.bind(this)
            viewHolder.setListener(listener)
            // The date is read from the adapter at bind time, so a new date reaches a row only
            // when that row is rebound.
            viewHolder.updateDate(selectedDate, this.isSelected)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteFilterViewHolder {
        return RouteFilterViewHolder(ItemFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = items.size

    // Sets the selected date and updates the route filter item
    fun setSelectedDate(selectedDate: Date) {
        // The field must be set before the notify below, because the rebind of the route row reads
        // it in onBindViewHolder.
        this.selectedDate = selectedDate

        // Notify adapter about which item was updated (this should only be the route filter item)
        notifyItemChanged(items.indexOfFirst { item -> item.tag == FilterType.ROUTE })
    }

}
