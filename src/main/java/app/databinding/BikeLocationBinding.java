/*
 * Binds the location screen by hand. The card and the map are nested bindings built on their own
 * roots. The outer setters keep each value in a field and push it to the card's views at once, so
 * a getter returns what was last set. The connection state and the location switch share one text,
 * which is worked out again from both fields whenever either changes.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.maps.MapView;

import app.listener.MapLoadedListener;
import com.privalio.R;

/**
 * Binding of layout bike_location: the map around the phone and a card with the range (buttons set
 * it), the Bluetooth button and the connection state.
 */
public class BikeLocationBinding extends BaseBinding {
    public final BikeLocationCardBinding card;
    public final MapLayoutBinding mapLayout;
    /**
     * Null clears the range text.
     */
    private Integer range;
    /**
     * Only shows or hides the range text; setRange never changes visibility, so the two are set
     * separately.
     */
    private boolean noRange;
    private boolean showBleButton;
    private boolean connected;
    /**
     * Both flags start false, so until setLocationEnabled(true) a first setConnected call shows
     * the off text.
     */
    private boolean locationEnabled;

    private BikeLocationBinding(View root) {
        super(root);
        // Each nested binding looks up its ids inside the view found here and tags that view as
        // its own root.
        card = new BikeLocationCardBinding(find(R.id.card));
        mapLayout = new MapLayoutBinding(find(R.id.map_layout));
    }

    public static BikeLocationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new BikeLocationBinding(inflate(inflater, R.layout.bike_location, parent, attach));
    }

    public void setRange(Integer range) {
        this.range = range;
        // Example: range 5 shows bike_location_range formatted with 5, while null empties the text
        // but leaves it visible.
        card.rangeText.setText(range == null ? null : getRoot().getContext().getString(R.string.bike_location_range, range));
    }

    public Integer getRange() {
        return range;
    }

    public void setNoRange(boolean noRange) {
        this.noRange = noRange;
        card.rangeText.setVisibility(noRange ? View.GONE : View.VISIBLE);
    }

    public boolean getNoRange() {
        return noRange;
    }

    public void setShowBleButton(boolean show) {
        this.showBleButton = show;
        card.bleButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean getShowBleButton() {
        return showBleButton;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        showState();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setLocationEnabled(boolean enabled) {
        this.locationEnabled = enabled;
        showState();
    }

    public boolean getLocationEnabled() {
        return locationEnabled;
    }

    private void showState() {
        // Location off wins over the connection: connected with location off still reads
        // bike_location_off. Only with location on does connected choose bike_location_connected
        // over getting_location.
        card.stateText.setText(!locationEnabled ? R.string.bike_location_off : connected ? R.string.bike_location_connected : R.string.getting_location);
    }

    /** Binding of layout bike_location_card. */
    public static class BikeLocationCardBinding extends BaseBinding {
        /**
         * Package-private, so the outer binding's setters can reach them.
         */
        final TextView stateText;
        final TextView rangeText;
        final View bleButton;

        BikeLocationCardBinding(View root) {
            super(root);
            stateText = find(R.id.bike_location_state);
            rangeText = find(R.id.bike_location_range);
            bleButton = find(R.id.ble_button);
        }

        /** The range buttons: 5 km, 20 km, or none. */
        public void setListener(MapLoadedListener listener) {
            // The buttons are looked up when the listener is set, and calling setListener again
            // replaces the earlier click listeners.
            find(R.id.range_small_button).setOnClickListener(v -> listener.onRangeChanged(5));
            find(R.id.range_large_button).setOnClickListener(v -> listener.onRangeChanged(20));
            // Null asks for no range.
            find(R.id.range_off_button).setOnClickListener(v -> listener.onRangeChanged(null));
        }
    }

    /** Binding of layout bike_location_map. */
    public static class MapLayoutBinding extends BaseBinding {
        public final MapView mapView;

        MapLayoutBinding(View root) {
            super(root);
            mapView = find(R.id.bike_location_map_view);
        }
    }
}
