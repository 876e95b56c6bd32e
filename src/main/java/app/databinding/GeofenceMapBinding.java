/*
 * Wraps geofence_map: the geofences MapView, a ViewPager, back and add buttons exposed for the
 * caller to wire, and an empty-state text.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mapbox.maps.MapView;

import com.privalio.R;

/** Binding of layout geofence_map: the geofences map, its pager of geofences, back and add. */
public class GeofenceMapBinding extends BaseBinding {
    public final MapView mapView;
    public final ViewPager pager;
    public final View backButton;
    public final View addButton;
    private final View emptyText;

    private GeofenceMapBinding(View root) {
        super(root);
        mapView = find(R.id.geofences_map_view);
        pager = find(R.id.geofence_pager);
        backButton = find(R.id.geofences_back_button);
        addButton = find(R.id.geofence_add_button);
        emptyText = find(R.id.geofences_map_empty);
    }

    public static GeofenceMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new GeofenceMapBinding(inflate(inflater, R.layout.geofence_map, parent, attach));
    }

    /**
     * Only toggles the empty text. No flag is kept, and the pager and the map are left as they
     * are.
     */
    public void setEmpty(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
