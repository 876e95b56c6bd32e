/*
 * Binds one geofence to a list row and passes the row's selection, received through the binding's
 * listener, to the adapter's GeofenceListener as the geofence id. Selections are ignored until
 * setListener has been called.
 */
package app.geofence.ui

import androidx.recyclerview.widget.RecyclerView
import com.privalio.ctkit.sdk.data.Geofence
import databinding.GeofenceItemBinding
import geofencelisteners.GeofenceSelectionListener
import geofences.GeofenceListener

class GeofenceViewHolder(private val binding: GeofenceItemBinding) : RecyclerView.ViewHolder(binding.root), GeofenceSelectionListener {

    private var geofence: Geofence? = null
    private var listener: GeofenceListener? = null

    init {
        binding.listener = this
    }

    fun bindGeofence(geofence: Geofence) {
        this.geofence = geofence
        binding.geofence = geofence
    }

    fun setListener(listener: GeofenceListener) {
        this.listener = listener
    }

    override fun onGeofenceSelected(geofence: Geofence) {
        listener?.onGeofenceClicked(geofence.id)
    }
}
