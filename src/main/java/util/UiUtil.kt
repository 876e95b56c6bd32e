package util

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.subscription.AppHelper
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.privalio.ctkit.sdk.data.Location
import java.util.Date

/** The location cards' helpers, under the names they call (the work is AppHelper's). */
object UiUtil {
    fun getScreenHeight(activity: Activity) = AppHelper.getScreenHeight(activity)

    /** A map that takes no gestures acts as a button. */
    fun setMapInteractive(mapView: MapView?, interactive: Boolean) = AppHelper.applyMapSettings(mapView, interactive)

    fun showLastUpdated(context: Context, date: Date?, textView: TextView) =
        AppHelper.setRelativeDateText(context, date, textView as AppCompatTextView)

    fun moveCamera(map: MapboxMap?, location: Location, zoom: Double) = AppHelper.moveCameraTo(map, location, zoom)
}

/** The map's bounds when there is nothing to show: the Netherlands. */
object MapUtil {
    fun getDefaultBounds() = app.subscription.GeoUtils.netherlandsBounds()
}
