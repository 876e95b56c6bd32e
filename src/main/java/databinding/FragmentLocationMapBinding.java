/*
 * Binds the location card's map, a details strip and a loading view. setListener stores a
 * LocationView and makes a tap on the details strip call its openHistory. setLoading records a
 * flag and shows or hides the loading view to match.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.maps.MapView;

import app.bike.view.LocationView;
import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout fragment_location_map: the location card's map and last-update line. */
public class FragmentLocationMapBinding extends BaseBinding {
    public final View content;
    public final MapView mapView;
    public final LocationDetailsBinding details;
    private final View loadingView;
    private LocationView listener;
    private boolean loading;

    private FragmentLocationMapBinding(View root) {
        super(root);
        // content is the root view itself, not a child, so changing its visibility affects the
        // whole card.
        content = root;
        mapView = find(R.id.location_map_view);
        details = new LocationDetailsBinding(find(R.id.details));
        loadingView = find(R.id.location_loading);
    }

    public static FragmentLocationMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentLocationMapBinding(inflate(inflater, R.layout.fragment_location_map, parent, attach));
    }

    /** A tap on the card's details opens the history. */
    public void setListener(LocationView listener) {
        this.listener = listener;
        // Attached to the details binding's root, so taps elsewhere on the card, such as on the
        // map, do not open the history.
        details.getRoot().setOnClickListener(v -> listener.openHistory());
    }

    public LocationView getListener() {
        return listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean getLoading() {
        return loading;
    }

    /** Binding of layout location_details. */
    public static class LocationDetailsBinding extends BaseBinding {
        public final TextView detailsText;

        LocationDetailsBinding(View root) {
            super(root);
            // Looked up within the details view, the root of this nested binding.
            detailsText = find(R.id.details_text);
        }
    }
}
