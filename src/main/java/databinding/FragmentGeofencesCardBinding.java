/*
 * Binds the geofences card, which holds a header with map and add buttons, a list, an empty
 * message and a loading view. The card's setListener wires only the tap on the root. The header's
 * buttons need the header's own setListener, called separately. setEmpty and setLoading store a
 * flag and switch the matching view between VISIBLE and GONE, and the getters return the stored
 * flags.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BaseBinding;
import com.privalio.R;
import listener.GeofencesCardListener;

/** Binding of layout fragment_geofences_card: the geofences card of the location tab. */
public class FragmentGeofencesCardBinding extends BaseBinding {
    public final GeofencesHeaderBinding header;
    public final RecyclerView geofencesList;
    private final View emptyText;
    private final View loadingView;
    /**
     * Stored for getListener. The root's click lambda uses the listener it captured in
     * setListener, not this field.
     */
    private GeofencesCardListener listener;
    private boolean empty;
    private boolean loading;

    private FragmentGeofencesCardBinding(View root) {
        super(root);
        header = new GeofencesHeaderBinding(find(R.id.header));
        geofencesList = find(R.id.geofences_list);
        emptyText = find(R.id.geofences_empty);
        loadingView = find(R.id.geofences_loading);
    }

    public static FragmentGeofencesCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentGeofencesCardBinding(inflate(inflater, R.layout.fragment_geofences_card, parent, attach));
    }

    /** A tap on the card shows the geofences map. */
    public void setListener(GeofencesCardListener listener) {
        this.listener = listener;
        // A later setListener call replaces this click handler with one that calls the new
        // listener.
        getRoot().setOnClickListener(v -> listener.onShowGeofenceMap());
    }

    public GeofencesCardListener getListener() {
        return listener;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public boolean getEmpty() {
        return empty;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean getLoading() {
        return loading;
    }

    /** Binding of layout geofences_header: title, the map and add buttons. */
    public static class GeofencesHeaderBinding extends BaseBinding {
        public final View mapButton;
        public final View addButton;

        GeofencesHeaderBinding(View root) {
            super(root);
            mapButton = find(R.id.geofences_map_button);
            addButton = find(R.id.geofences_add_button);
        }

        /**
         * Must be called on the header itself; the card's setListener does not reach these
         * buttons.
         */
        public void setListener(GeofencesCardListener listener) {
            mapButton.setOnClickListener(v -> listener.onShowGeofenceMap());
            // Both lambdas capture the listener passed in, and the header keeps no field for it.
            addButton.setOnClickListener(v -> listener.onAddGeofence());
        }
    }
}
