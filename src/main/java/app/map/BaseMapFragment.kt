/*
 * Base fragment that owns a Mapbox map and its overlay components: it loads a style, builds the
 * overlays against it, and sends map clicks and camera fits through them. The host hands over the
 * map and map view before onStart. onStart registers the click listener and, while no style is
 * held, starts loading the default day style. When that load finishes, onStyleLoaded creates the
 * components and stores them in the components list. It then calls the subclass's onMapReady and
 * only after that marks the fragment initialized. Clicks query rendered features around the tap,
 * one query per component's layers, and pass the hits back to that component.
 */
package app.map

import android.view.View
import androidx.annotation.StringRes
import app.R
import app.subscription.AppHelper
import app.geo.GeoUtils
import app.geometry.BoundsUtils
import app.map.gesture.MapClickUtils
import app.map.overlay.AssistanceMarkerComponent
import app.map.overlay.BikeAnnotationComponent
import app.map.overlay.BikeInfoWindowComponent
import app.map.overlay.DealerMarkerLayer
import app.map.overlay.GeofenceListController
import app.map.overlay.GestureComponent
import app.map.overlay.InfoWindowOverlay
import app.map.overlay.MapComponent
import app.map.overlay.RangeOverlay
import app.map.overlay.RideLineOverlay
import app.map.overlay.ZoomComponent
import app.map.util.MapCameraUtils
import base.BaseFragment
import com.google.android.gms.maps.model.CameraPosition
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapLoaded
import com.mapbox.maps.MapLoadedCallback
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.removeOnMapClickListener
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenBox
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style

/**
 * Subclasses supply onMapReady; MapLoadedCallback is implemented only as the no-op run below.
 */
abstract class BaseMapFragment<T> : BaseFragment<T>(), MapLoadedCallback {

    companion object {


    }

  /**
   * The JvmName renames keep the generated accessors from clashing on the JVM with the explicit
   * getMapboxMap, setMapboxMap, getMapView and isInitialized functions further down; the annotated
   * component properties are renamed the same way against their get functions.
   */
  @get:JvmName("mapboxMapValue")
  var mapboxMap: MapboxMap? =null
    @JvmName("assignMapboxMap") set
    @get:JvmName("mapViewValue")
    var mapView:MapView? =null
    @JvmName("assignMapView") set

    private var initialized = false
    /**
     * Each component field below is written only by onStyleLoaded, stays null until the first
     * style load finishes, and holds the same object as the matching entry in the components list.
     */
    @get:JvmName("layerComponentValue")
    var layerComponent:GeofenceListController? = null
        private set
    var gestureComponent:GestureComponent? = null
        private set
    @get:JvmName("scaleBarComponentValue")
    var scaleBarComponent:RideLineOverlay? = null
        private set
    var compassComponent:DealerMarkerLayer? = null
        private set
    @get:JvmName("locationPuckComponentValue")
    var locationPuckComponent:BikeAnnotationComponent? = null
        private set
    @get:JvmName("zoomComponentValue")
    var zoomComponent:ZoomComponent? = null
        private set
    @get:JvmName("attributionComponentValue")
    var attributionComponent:BikeInfoWindowComponent? = null
        private set
    var logoComponent:InfoWindowOverlay? = null
        private set
    var tapComponent:RangeOverlay? = null
        private set
    var sourceComponent:AssistanceMarkerComponent? = null
        private set

    @get:JvmName("initializedValue")
    val isInitialized: Boolean
        get() = initialized

    private val shortDelayMs = 1000L
    private val longDelayMs = shortDelayMs * 5

    /**
     * The style the components were built against: null before the first load and again from the
     * start of applyStyle until its callback runs, which is what lets onStart trigger a load.
     */
    private var style: Style? = null
    private var pendingCameraPosition: CameraPosition? = null
    /**
     * Nullable entries in creation order; clicks, unloading, resets, style swaps and camera fits
     * all walk this list, which stays empty until the first style load.
     */
    private var components : ArrayList<MapComponent<*, *>?>  = arrayListOf()

    abstract fun onMapReady()

    fun setMapView(mapView: MapView?) {
        mapView?.getMapboxMap()
        this.mapView = mapView
    }

    fun setMapboxMap(mapboxMap: MapboxMap?) {
        this.mapboxMap = mapboxMap
    }

    /**
     * The old components' layers are removed and their data reset before loading, so the rebuild
     * in onStyleLoaded starts without them; with no map set, only that cleanup happens.
     */
    private fun applyStyle(@StringRes res: Int = R.string.navigation_guidance_day) {
        unloadComponents()
        style = null
        mapboxMap?.loadStyle(getString(res)) { style -> onStyleLoaded(style) }
    }

    private fun onStyleLoaded(style: Style) {
        // Nothing is built if the map was cleared while the style was loading.
        mapboxMap?. let {
            this.style = style

            // setup components
            layerComponent = GeofenceListController(it, style, requireContext())
            tapComponent = RangeOverlay( it, style, requireActivity())
            // The location component is only created when a map view is set; otherwise its field
            // keeps its previous value, which also goes into the list.
            mapView?.let { it1 ->
                locationPuckComponent = BikeAnnotationComponent( it, style,
                    requireContext(),it1
                )
            }
            gestureComponent = GestureComponent(this, style, requireContext())
            scaleBarComponent = RideLineOverlay(style, requireContext())
            compassComponent = DealerMarkerLayer( it, style,
                requireContext()
            )
            zoomComponent = ZoomComponent(style, requireContext())
            attributionComponent = BikeInfoWindowComponent(style, requireContext())
            sourceComponent= AssistanceMarkerComponent(style,requireContext())
            logoComponent = InfoWindowOverlay(style, requireContext())

            // This replaces the previous list; its order is the order in which click queries are
            // issued and style replacements applied.
            components = arrayListOf(
                    layerComponent,
                    locationPuckComponent,
                    gestureComponent,
                    scaleBarComponent,
                    compassComponent,
                    zoomComponent,
                    sourceComponent,
                    attributionComponent,
                    logoComponent,
                    tapComponent
            )

            pendingCameraPosition?.let { position ->
                val cameraOptions = CameraOptions.Builder()
                    .zoom(position.zoom.toDouble())
                    .center(Point.fromLngLat(position.target.longitude, position.target.latitude))
                    .build()
                MapCameraUtils.moveCamera(it, cameraOptions)
            }

            // onMapReady runs while isInitialized still returns false; the flag is set only after
            // it returns.
            onMapReady()

            initialized = true
        }
    }

    /**
     * Returns false in every case, so this listener never consumes the click for other map click
     * listeners.
     */
    private fun onMapClick(latLng: Point): Boolean {
        val screenCoordinates = mapboxMap?.pixelForCoordinate(latLng) ?: return false
        // The query box reaches 10 px each way from the tapped pixel: a tap at (100, 200) queries
        // the box from (90, 190) to (110, 210).
        val touchThreshold = 10.0
        val screenBox = ScreenBox(
            ScreenCoordinate(screenCoordinates.x - touchThreshold, screenCoordinates.y - touchThreshold),
            ScreenCoordinate(screenCoordinates.x + touchThreshold, screenCoordinates.y + touchThreshold)
        )
        // One asynchronous query per non-null component, limited to that component's layer ids, so
        // each component only receives features from its own layers; results arrive later in
        // onFeaturesQueried.
        components.forEach { component ->
            component?.let{
                val layers = it.getLayers().keys
                val renderedQueryOptions = RenderedQueryOptions(layers.toList(), null)
                val renderedQueryGeometry = RenderedQueryGeometry(screenBox)
                mapboxMap?.queryRenderedFeatures(renderedQueryGeometry, renderedQueryOptions) { features ->
                    onFeaturesQueried(it,latLng,features)
                }
            }
        }
        return false
    }

    /**
     * When the result holds a value, each feature goes to the component's onClick with the tapped
     * point, and an empty list instead runs the component's ready action if it has one; a result
     * with no value, such as an error, does nothing.
     */
    private fun onFeaturesQueried(component:MapComponent<*,*>,point: Point, features: Expected<*, *>) {
       (features.value as? List<QueriedRenderedFeature>)?.forEach {
            val clickPoint =
                Point.fromLngLat(point.longitude(), point.latitude())
            component.onClick(it.queriedFeature.feature, clickPoint)
        }

        (features.value as? List<Any>)?. let {
            if(it.isEmpty()) {
                component.getReadyAction()?.invoke()
            }
        }
    }


    /**
     * Used by setStyleUri: components keep their objects and only receive the new style through
     * replaceStyle.
     */
    private fun applyStyleToComponents(style:Style){
        components.forEach {
            it?.replaceStyle(style)
        }
    }

    private fun onCameraFitted(cameraOptions: CameraOptions){
        mapboxMap?.let {
            MapCameraUtils.moveCamera(it,cameraOptions)
        }
    }

    /**
     * Replaces the container's content with a settings fragment holding a reference to this
     * fragment, through the activity's fragment manager, so it is a sibling rather than a child of
     * this fragment.
     */
    fun attachToContainer(container: Int) {
        requireActivity().supportFragmentManager.beginTransaction()
                .replace(container, MapSettingsFragment.newInstance(this),
                        "com.privalio.component.map").commit()
    }

    /**
     * Clears each component's data without touching its layers; unloadComponents calls it after
     * removing them.
     */
    fun startComponents() {
        components.forEach {
            it?.resetData()
        }
    }

    /**
     * Layers are removed from the stored style only; on the first load the style is null and the
     * list empty, so nothing happens.
     */
    private fun unloadComponents() {
        style ?. let { style ->
            for (component in components) {
                component?.removeLayers(style)
            }
        }
        startComponents()
    }

    fun setCompassVisible(visible: Boolean) {
        AppHelper.applyMapSettings(mapView, visible)
    }


    /**
     * Required by MapLoadedCallback; setup is driven by the style load callback instead.
     */
    override fun run(mapLoaded: MapLoaded) {
        // Do nothing
    }

    /**
     * Runs only when a map is set; unlike applyStyle it neither removes layers nor rebuilds
     * components, and the style field keeps the style from onStyleLoaded.
     */
    fun setStyleUri(styleUri: String) {
        mapboxMap ?.let{
            mapboxMap?.loadStyle(styleUri) { style ->
                applyStyleToComponents(style)
            }
        }
    }

    /**
     * Fits the camera, with 80 px padding on every side, to the combined bounds of each component
     * not in avoid. Components with null bounds are skipped, and each remaining bounds adds its
     * northeast and southwest corners. BoundsUtils.boundsOfPoints merges these corners, and when
     * it returns null the camera stays put. The fit is computed asynchronously by
     * cameraForCoordinates and applied in onCameraFitted.
     */
    fun fitCameraToComponents(avoid: ArrayList<MapComponent<*, *>?>) {
        val includedComponents = arrayListOf<MapComponent<*,*>?>()
        components.forEach {
            // Membership uses equals, so a null in avoid also drops the list's null entries.
            if(!avoid.contains(it)){
                includedComponents.add(it)
            }
        }
        val parsedBounds = arrayListOf<CoordinateBounds>()
        for (component in includedComponents){
            val bounds = component?.getBounds()
            if(bounds != null){
                parsedBounds.add(bounds)
            }
        }
        val points = arrayListOf<Point>()
        parsedBounds.forEach {
           points.addAll(listOf(it.northeast,it.southwest))
        }
        val bounds = BoundsUtils.boundsOfPoints(points)
        if(bounds != null){
            mapboxMap ?.let{ mapbox ->
                val points = GeoUtils.coordinateBoundsToPoints(bounds)
                val cameraOptions = CameraOptions.Builder().build()
                val padding = EdgeInsets(80.0,80.0, 80.0,80.0)
                mapbox.cameraForCoordinates(points, cameraOptions, padding, null, null) {
                    onCameraFitted(it)
                }
            }
        }
    }


    /** The click listener added in onStart; onStop removes it. */
    private var mapClickListener: OnMapClickListener? = null

    /**
     * The field is not cleared here; the next onStart overwrites it with a new listener.
     */
    override fun onStop() {
        super.onStop()
        mapClickListener?.let { mapboxMap?.removeOnMapClickListener(it) }
    }

    /**
     * The map must be set before this runs, or no listener is added and applyStyle only unloads; a
     * style loads only while none is held, so a restart keeps the loaded style.
     */
    override fun onStart() {
        super.onStart()
        mapboxMap ?.let{
            mapClickListener = MapClickUtils.addOnMapClickListener(it){ point -> onMapClick(point) }

        }

        if (style == null) {
            applyStyle()
        }
    }


    // The call forms of the screens written against the other version of this class: the map and
    // map view by their getters (getMap/setMap are the map's), the overlays under the names of
    // what they show (the dealer markers are also historyLayerComponent), fitToComponents (the
    // camera fits only the given overlays) and the camera viewport of the location card.
    private val cameraViewportState = CameraViewportState()

    fun getMapboxMap(): MapboxMap? = mapboxMap

    fun getMap(): MapboxMap? = mapboxMap

    fun setMap(map: MapboxMap?) = setMapboxMap(map)

    fun getMapView(): MapView? = mapView

    fun isInitialized(): Boolean = initialized

    /**
     * The viewport state is created once per fragment and the same instance is returned on every
     * call.
     */
    fun getCameraState(): CameraViewportState = cameraViewportState

    fun getLayerComponent(): GeofenceListController? = layerComponent

    fun getScaleBarComponent(): RideLineOverlay? = scaleBarComponent

    fun getLocationPuckComponent(): BikeAnnotationComponent? = locationPuckComponent

    fun getZoomComponent(): ZoomComponent? = zoomComponent

    fun getAttributionComponent(): BikeInfoWindowComponent? = attributionComponent

    /**
     * Returns the same object as getAttributionComponent.
     */
    fun getBikeInfoWindowComponent(): BikeInfoWindowComponent? = attributionComponent

    fun getDealerMarkerLayer(): DealerMarkerLayer? = compassComponent

    val historyLayerComponent: DealerMarkerLayer?
        get() = compassComponent

    /**
     * Every own component not in the given list becomes avoid, so only the given ones are fitted:
     * fitToComponents(listOf(zoomComponent)) fits to the zoom component's bounds alone.
     */
    fun fitToComponents(components: List<MapComponent<*, *>?>) =
        fitCameraToComponents(ArrayList(this.components.filter { it !in components }))

    /** The map view that this screen's map is drawn in. */
    fun attachToContainer(mapView: MapView?) = setMapView(mapView)

    /**
     * Looks the id up in this fragment's own view; nothing happens before the view exists or when
     * the found view is not a MapView.
     */
    fun setMapViewId(id: Int) {
        (view?.findViewById<View>(id) as? MapView)?.let { setMapView(it) }
    }
}
