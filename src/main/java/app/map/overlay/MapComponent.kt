/*
 * Base for map overlays that keep their own registry of GeoJSON sources, feature lists, layers and
 * images on a Mapbox Style, so they can be cleared or moved to another style. Subclasses receive
 * data through addAll and renderComponent. Map clicks come back through onClick, parseId and the
 * click listener. replaceStyle rebuilds everything on a new style, and getBounds turns the tracked
 * items into locations.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Bitmap
import app.geo.GeoUtils
import com.privalio.ctkit.sdk.data.Location
import com.google.gson.JsonElement
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

abstract class MapComponent<Component, IdType> (
        style: Style,
        val context: Context
) {

    var style: Style = style
        private set
    var sources: HashMap<String, GeoJsonSource> = HashMap()
        private set
    var features: HashMap<String, ArrayList<Feature>> = HashMap()
        private set
    @get:JvmName("layersValue")
    var layers: HashMap<String, Layer> = HashMap()
        private set
    private var images: HashMap<String, Bitmap> = HashMap()
    var items: ArrayList<Component> = ArrayList()
        private set
    private var clickListener: ((IdType?) -> Unit)? = null
    private var readyAction: (() -> Unit)? = null

    /**
     * This block runs inside the base constructor, after the maps above exist but before any
     * subclass property initializers. The hooks can use the base maps, but values they write to
     * subclass fields are then replaced by those initializers.
     */
    init {
        initialize()
    }

    private fun initialize() {
        // Sources come before layers because each layer names a source that must already be on the
        // style.
        initSources()
        initFeatures()
        initLayers()
    }

    fun setReadyAction(action: () -> Unit) {
        this.readyAction = action
    }

    fun getReadyAction(): (() -> Unit)? {
        return readyAction
    }

    abstract fun initSources()
    abstract fun initFeatures()
    abstract fun initLayers()

    /**
     * With reset, everything is cleared first, but only if the style is loaded. Each item then
     * goes through renderComponent, so a subclass that keeps one item ends with the last item in
     * the list.
     */
    open fun addAll(items: List<Component>, reset: Boolean = false) {
        if (reset)
            resetData()
        items.forEach { item ->
            this.renderComponent(item)
        }
    }

    open fun renderComponent(item: Component): Unit = bindItem(item)

    abstract fun parseId(id: JsonElement?) : IdType?
    open fun onClick(feature: Feature, clickPoint: Point) {
        val id = parseId(feature.getProperty("componentId"))
        clickListener?.invoke(id)
    }
    open fun toLocation(component: Component) : Location? = toComponent(component)

    /**
     * Images are remembered only when the style accepts them, so replaceStyle replays just those.
     */
    fun addImage(name: String, image: Bitmap) {
        if (style.isStyleLoaded()) {
            images[name] = image
            style.addImage(name, image)
        }
    }

    fun addLayer(style: Style, layer: Layer) {
        layers[layer.layerId] = layer
        style.addLayer(layer)
    }

    /**
     * Only layers added through addLayer are removed; sources and images stay.
     */
    fun removeLayers(style: Style) {
        // Iterate over a snapshot of the keys so entries can be removed while looping
        layers.keys.toList().forEach {
            style.removeStyleLayer(it)
            layers.remove(it)
        }
    }

    fun initSource(style: Style, sourceId: String, clusterOptions: Boolean = false) {
        var source: GeoJsonSource
        if (clusterOptions)
            // Points within a 12-pixel radius are grouped into clusters up to zoom 50.
            source = GeoJsonSource.Builder(sourceId).cluster(true).clusterRadius(12).clusterMaxZoom(50).build()
        else
            source = GeoJsonSource.Builder(sourceId).build()
        style.addSource(source)
        sources[sourceId] = source
    }

    /**
     * Sources are recreated before layers, then the stored images are added. Each stored feature
     * list is then pushed into the source under the same key. A source with no matching feature
     * list stays empty.
     */
    fun replaceStyle(newStyle: Style) {
        this.style = newStyle
        initSources()
        initLayers()
        images.forEach {
            this.style.addImage(it.key, it.value)
        }
        sources.forEach { source ->
            features[source.key]?.let { features ->
                FeatureCollection.fromFeatures(features)?.let { collection ->
                    source.value.featureCollection(collection)
                }
            }
        }
    }


    /**
     * Does nothing while the style is not loaded. Otherwise it empties items, every feature list
     * and every source, and removes the remembered images. Layers and sources stay in place.
     */
    open fun resetData() {
        if (style.isStyleLoaded()) {
            items.clear()
            for (entry in features) {
                entry.value.clear()
            }
            for (source in sources) {
                source.value.featureCollection(FeatureCollection.fromFeatures(arrayOf()))
            }
            for (image in images) {
                style.removeStyleImage(image.key)
            }
            images.clear()
        }
    }

    fun setClickListener(id: (IdType?) -> Unit) {
        this.clickListener = id
    }

    fun getClickListener(): ((IdType?) -> Unit)? {
        return clickListener
    }



    /**
     * Items whose toLocation yields null are skipped, and an empty list is still passed on to
     * GeoUtils.
     */
    open fun getBounds() : CoordinateBounds? {
        val points : ArrayList<Location> = arrayListOf()
        for (e in items) {
            val point = toLocation(e)
            if (point != null) {
                points.add(point)
            }
        }
        return GeoUtils.boundsOfLocations(points)
    }

    fun getLayers(): HashMap<String, Layer> = layers

    // The older overlay API (RangeOverlay, RideLineOverlay, InfoWindowOverlay and their callers)
    // names the same steps bindItem, toComponent, addAll2 and addSource. An overlay overrides one
    // name of each pair; the other leads to it.
    open fun bindItem(item: Component): Unit = renderComponent(item)

    open fun toComponent(componentIn: Component): Location? = toLocation(componentIn)

    open fun addAll2(componentsIn: List<Component>, removePrevious: Boolean = true): Unit = addAll(componentsIn, removePrevious)

    fun addSource(style: Style, sourceId: String) = initSource(style, sourceId)

}
