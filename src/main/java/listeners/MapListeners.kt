package listeners

import android.view.View
import com.privalio.ctkit.sdk.data.Geofence

/** A map type row of the map settings panel. */
interface MapTypeClickListener {
    fun onMapTypeClick()
}

/**
 * Takes the chosen map type (app.ui.listener.OptionListener and app.filters.OptionListener are
 * this interface): rows report it as onMapTypeSelected.
 */
interface OptionListener {
    fun onOptionSelected(type: String)

    fun onMapTypeSelected(mapType: String) = onOptionSelected(mapType)
}

/** A row of the location-history filter menu. */
interface FilterItemListener {
    fun onClick(view: View)
    fun onRecycled()
}

/** The filter menu: a filter was switched (app.ui.listener.FilterListener is this interface). */
interface FilterListener {
    fun onFilterChanged()
    fun onFilterRecycled()
}

/** A page of the geofences pager: step to the neighbours, or edit its geofence. */
interface GeofenceListener {
    fun onPreviousClicked()
    fun onNextClicked()
    fun onEditGeofence(geofence: Geofence)
}
