/*
 * Places the active bike's name on the map as an Android view annotation instead of a style source
 * and layer, so the three init hooks are left empty. renderComponent removes the previous view,
 * builds a fresh one from the app store's active bike, and anchors it at the given point.
 * setMaxHeight and updateScale compute a shrink factor, which getScale exposes. centerOn moves the
 * camera on its own, separate from any rendered annotation.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import app.bike.view.BikeNameView
import app.store.AppStore
import app.subscription.AppHelper
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.ViewAnnotationOptions
import com.mapbox.maps.viewannotation.geometry

class BikeAnnotationComponent(private val mapbox : MapboxMap, style: Style, context: Context, private val mapView: MapView) : MapComponent<Location, String>(style, context) {


    /**
     * Stays zero until a view taller than maxHeight is measured while the style is loaded. It then
     * becomes maxHeight divided by the view height, e.g. 60 / 120 = 0.5.
     */
    private var scale : Float = 0f
    /**
     * Float.MAX_VALUE means no limit, so no scale is computed until setMaxHeight is called.
     */
    private var maxHeight = Float.MAX_VALUE
    /**
     * The view currently attached to the view annotation manager, kept so the next render can
     * remove it.
     */
    private var annotationView : View? = null


    override fun initFeatures() {
        /*Does nothing*/
    }

    override fun initLayers() {
        /*Does nothing*/
    }

    override fun initSources() {
        /*Does nothing*/
    }

    override fun toLocation(component: Location): Location {
        return component
    }

    override fun parseId(id: JsonElement?): String {
        return id.toString()
    }

    private fun updateScale() {
        val annotationView = this.annotationView
        // This only ever shrinks: a missing view, a view no taller than maxHeight, or an unloaded
        // style leaves scale unchanged.
        if (annotationView != null && annotationView.height > maxHeight && style.isStyleLoaded()) {
            setScale(maxHeight / annotationView.height)
        }
    }

    private fun renderView() : View? {
        val activeBike = AppStore.getInstance().getState().getBikeState().getActiveBike()
        activeBike?.name?.let {
            val infov : View = BikeNameView(context, it).createView()
            // UNSPECIFIED with size 0 lets the view take its natural width and height.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            infov.measure(measureSpec, measureSpec)
            infov.layout(0, 0, infov.measuredWidth, infov.measuredHeight)
            infov.layoutParams = LinearLayoutCompat.LayoutParams(infov.measuredWidth, infov.measuredHeight)
            val bitmap = Bitmap.createBitmap(infov.measuredWidth, infov.measuredHeight, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(bitmap)
            infov.draw(canvas)
            return infov
        }
        return null
    }

    /**
     * Each call removes the earlier annotation before adding another one. With no active
     * bike name, nothing is added.
     */
    override fun renderComponent(item: Location) {
        annotationView?.let { mapView.viewAnnotationManager.removeViewAnnotation(it) }
        this.annotationView = renderView()
        updateScale()
        if (annotationView != null) {
            val annotationApi = mapView.viewAnnotationManager
            annotationView?.let {
                val viewAnnotationOptions = ViewAnnotationOptions.Builder()
                    .geometry(Point.fromLngLat(item.lon, item.lat))
                    .build()
                annotationApi.addViewAnnotation(it, viewAnnotationOptions)
            }
        }
    }

    fun renderLocation(location: Location) = renderComponent(location)

    private fun setScale(scale: Float) {
        this.scale = scale
    }

    fun getScale() : Float {
        return scale
    }

    fun setMaxHeight(maxHeight: Float) {
        this.maxHeight = maxHeight
        updateScale()
    }

    fun centerOn(location: Location) {
        AppHelper.moveCameraTo(mapbox, location, 12.0)
    }

}
