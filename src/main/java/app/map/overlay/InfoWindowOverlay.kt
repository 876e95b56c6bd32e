/*
 * Renders the info-window layout into a bitmap and shows it as one map icon at one location.
 * bindItem keeps only the newest Location. It renders the view and registers the bitmap as the
 * LOCATION_INFO_WINDOW_ICON image. It then replaces the single feature in
 * LOCATION_INFO_WINDOW_SOURCE with a point tagged by the location's id. initLayers builds the
 * symbol layer at full size through applyScale, and rescaleBitmap rebuilds the layer smaller when
 * the bitmap is taller than maxHeight.
 */
package app.map.overlay

import app.databinding.InfoWindowBinding
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import app.maplayer.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

class InfoWindowOverlay(style: Style, context: Context) :
    MapComponent<Location, String>(style, context) {

    /**
     * Last rendered bitmap, kept so rescaleBitmap can compare its pixel height with maxHeight.
     */
    private var infoWindowBitmap: Bitmap? = null
    private var scale: Float = 0f
    private var maxHeight: Float = Float.MAX_VALUE

    // Shrinks the info window icon when the rendered bitmap is taller than maxHeight.
    private fun rescaleBitmap() {
        // Example: a bitmap 400 px tall with maxHeight 200 removes the layers and rebuilds the
        // symbol layer with icon size 0.5; nothing changes while the style is not loaded.
        if (infoWindowBitmap != null && infoWindowBitmap!!.height > maxHeight && style.isStyleLoaded) {
            removeLayers(style)
            applyScale(maxHeight / infoWindowBitmap!!.height)
        }
    }

    override fun initFeatures() {
        features["LOCATION_INFO_WINDOW_SOURCE"] = arrayListOf<Feature>()
    }

    override fun initSources() {
        addSource(style, "LOCATION_INFO_WINDOW_SOURCE")
    }

    override fun initLayers() {
        applyScale(1f)
    }

    override fun parseId(element: JsonElement?): String? {
        return element?.asString
    }

    private fun renderBitmap(): Bitmap {
        val view = inflateView()
        // A zero-size UNSPECIFIED spec lets the view measure to its content size; measure and
        // layout must run before draw, or the view has no size to draw at.
        val specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(specSize, specSize)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        // Cleared to transparent so areas the layout leaves unpainted show the map beneath.
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        return bitmap
    }

    private fun inflateView(): View {
        val inflater = LayoutInflater.from(context)
        val binding = InfoWindowBinding.inflate(inflater)
        return binding.root
    }

    private fun applyScale(scaleIn: Float) {
        scale = scaleIn

        // The bottom anchor places the icon above the point, so the window's lower edge marks the
        // location; the icon size multiplies the bitmap's own size.
        val symbolLayer = SymbolLayer(
            "LOCATION_INFO_WINDOW_SYMBOL_LAYER",
            "LOCATION_INFO_WINDOW_SOURCE"
        )
            .iconImage("LOCATION_INFO_WINDOW_ICON")
            .iconAnchor(IconAnchor.BOTTOM)
            .iconAllowOverlap(true)
            .iconSize(scaleIn.toDouble())
        addLayer(style, symbolLayer)
    }

    override fun bindItem(item: Location) {
        // Only one window is shown at a time: items and the feature list are cleared before the
        // new location is added.
        items.clear()
        items.add(item)

        val bitmap = renderBitmap().also { this.infoWindowBitmap = it }
        rescaleBitmap()
        if (bitmap != null && style.isStyleLoaded) {
            addImage("LOCATION_INFO_WINDOW_ICON", bitmap)
        }

        val feature = Feature.fromGeometry(Point.fromLngLat(item.lon, item.lat))
            .also { it.addStringProperty("componentId", item.id) }

        features["LOCATION_INFO_WINDOW_SOURCE"]?.clear()
        features["LOCATION_INFO_WINDOW_SOURCE"]?.add(feature)

        val source = sources["LOCATION_INFO_WINDOW_SOURCE"]
        val sourceFeatures = features["LOCATION_INFO_WINDOW_SOURCE"]
        if (source != null && sourceFeatures != null) {
            source.featureCollection(
                FeatureCollection.fromFeatures(
                    sourceFeatures
                )
            )
        }
    }

    override fun toComponent(componentIn: Location): Location? {
        return componentIn
    }

    companion object
}
