/*
 * Draws an info window for the active bike as a map icon. A LocationTimeView is measured and
 * painted into a bitmap, registered as a style image, and shown by a bottom-anchored symbol layer
 * over one point feature. Each renderComponent call runs that whole path again. fitToHeight
 * rebuilds the layer with a smaller icon size when the bitmap is too tall.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import app.bike.view.LocationTimeView
import app.store.AppState
import app.store.AppStore
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import app.maplayer.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

class BikeInfoWindowComponent(
        style: Style,
        context: Context
) : MapComponent<Location, String>(style, context) {

    companion object {
        const val INFO_WINDOW_ICON_NAME = "BIKE_INFO_WINDOW_ICON"

        const val INFO_WINDOW_SOURCE = "BIKE_INFO_WINDOW_SOURCE"
        const val INFO_WINDOW_SYMBOL_LAYER = "BIKE_INFO_WINDOW_SYMBOL_LAYER"
    }

    private var scale : Float = 0f
    private var maxHeight = Float.MAX_VALUE
    private var infoBitmap : Bitmap? = null
    private var visible = false

    override fun initFeatures() {
        features[INFO_WINDOW_SOURCE] = arrayListOf()
    }

    override fun initLayers() {
        addWindowLayer(1f)
    }

    override fun initSources() {
        initSource(style, INFO_WINDOW_SOURCE)
    }

    /**
     * The icon is scaled at draw time through iconSize, not by resizing the bitmap.
     */
    private fun addWindowLayer(scale: Float) {
        this.scale = scale
        val symbolLayer = SymbolLayer(INFO_WINDOW_SYMBOL_LAYER, INFO_WINDOW_SOURCE)
                .iconImage(INFO_WINDOW_ICON_NAME)
                .iconAnchor(IconAnchor.BOTTOM)
                .iconAllowOverlap(true)
                .iconSize(scale.toDouble())

        addLayer(style, symbolLayer)
    }

    override fun toLocation(component: Location): Location {
        return component
    }

    /**
     * Reads the element as a JSON string, and yields null when the element itself is null.
     */
    override fun parseId(id: JsonElement?): String? {
        return id?.asString
    }

    private fun fitToHeight() {
        val infoBitmap = this.infoBitmap
        if (infoBitmap != null) {
            // Shrinking means removing every layer this component registered and adding the layer
            // again with the new size. For example, a 200-pixel bitmap with maxHeight 100 gives
            // 0.5.
            if (infoBitmap.height > maxHeight && style.isStyleLoaded()) {
                val scale = maxHeight / infoBitmap.height
                removeLayers(style)
                addWindowLayer(scale)
            }
        }
    }

    private fun renderBitmap(location: Location) : Bitmap? {
        val activeBike = AppStore.getInstance().getState().getBikeState().getActiveBike()
        activeBike?.name?.let {
            // visible is read here, so setVisible only takes effect at the next renderComponent
            // call.
            val infov : View = LocationTimeView(context, location, it).createView(visible)
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            infov.measure(measureSpec, measureSpec)
            infov.layout(0, 0, infov.measuredWidth, infov.measuredHeight)
            val bitmap = Bitmap.createBitmap(infov.measuredWidth, infov.measuredHeight, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(bitmap)
            infov.draw(canvas)
            return bitmap
        }
        return null
    }

    override fun renderComponent(item: Location) {
        this.items.clear()
        this.items.add(item)
        infoBitmap = renderBitmap(item)
        fitToHeight()
        // The image is re-added under the same name on each render, so the layer shows the new
        // bitmap. With an unloaded style, the feature is still set but no image is added.
        infoBitmap?.let {
            if (style.isStyleLoaded()) {
                addImage(INFO_WINDOW_ICON_NAME, it)
            }
        }
        val point = Point.fromLngLat(item.lon, item.lat)
        val marker = Feature.fromGeometry(point)
        // componentId is what MapComponent.onClick reads back through parseId.
        marker.addStringProperty("componentId", item.id)
        // The list is cleared first so the source holds exactly one point, matching the single
        // tracked item.
        features[INFO_WINDOW_SOURCE]?.clear()
        features[INFO_WINDOW_SOURCE]?.add(marker)
        features[INFO_WINDOW_SOURCE]?.let { sources[INFO_WINDOW_SOURCE]?.featureCollection(FeatureCollection.fromFeatures(it)) }
        features[INFO_WINDOW_SOURCE]?.let { sources[INFO_WINDOW_SOURCE]?.featureCollection(FeatureCollection.fromFeatures(it)) }
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }


}
