/*
 * Turns the given geofence list into rows. The adapter sets itself as each holder's listener, so a
 * tapped row's id reaches onGeofenceClicked, which passes it on unchanged to the
 * GeofenceItemListener.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.geofence.ui.GeofenceViewHolder
import com.privalio.ctkit.sdk.data.Geofence
import databinding.GeofenceItemBinding
import geofences.GeofenceListener
import listener.GeofenceItemListener

/** The rows of the geofences card; a tapped row reports its geofence's id. */
class GeofenceAdapter(private val geofences: List<Geofence>, private val listener: GeofenceItemListener) :
    RecyclerView.Adapter<GeofenceViewHolder>(), GeofenceListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GeofenceViewHolder(GeofenceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: GeofenceViewHolder, position: Int) {
        holder.bindGeofence(geofences[position])
        // The listener is set again on every bind, so a reused holder always reports to this
        // adapter.
        holder.setListener(this)
    }

    override fun getItemCount() = geofences.size

    override fun onGeofenceClicked(id: Int) = listener.onGeofenceSelected(id)
}
