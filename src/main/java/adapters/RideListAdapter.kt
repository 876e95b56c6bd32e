/*
 * Shows one mixed list in two view types chosen by isRideItem. Ride rows use RideViewHolder and
 * report taps to the RideListener; header rows show the item's header text.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.geofence.ui.RideViewHolder
import com.privalio.R
import databinding.RideItemBinding
import ride.RideListItem
import rides.RideListener

/** The ride list's rows: a month header, or a ride that opens its details when tapped. */
class RideListAdapter(private val items: List<RideListItem>, private val listener: RideListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class HeaderViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = items.size

    /**
     * Header is type 0 and ride is type 1. onCreateViewHolder and onBindViewHolder branch on this
     * same split.
     */
    override fun getItemViewType(position: Int) = if (items[position].isRideItem) TYPE_RIDE else TYPE_HEADER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_RIDE) {
            RideViewHolder(RideItemBinding.inflate(inflater, parent, false))
        } else {
            // The header layout's root is cast to TextView, so the layout's root view must be a
            // TextView.
            HeaderViewHolder(inflater.inflate(R.layout.ride_list_header, parent, false) as TextView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is RideViewHolder) {
            // A ride row is bound only when the item carries a ride.
            item.ride?.let { holder.bindRide(it) }
            holder.setListener(listener)
        } else if (holder is HeaderViewHolder) {
            holder.text.text = item.header
        }
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_RIDE = 1
    }
}
