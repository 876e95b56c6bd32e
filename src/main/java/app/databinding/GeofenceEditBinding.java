/*
 * Wraps geofence_edit, with two nested bindings built from included views for the header and the
 * help card. setCallback wires save, delete and the contact button. The header's back button and
 * the card's cancel button are wired only by their own setCallback calls, so a caller needs all
 * three calls. setMode, setWarning and setName each store a value and update their views, and the
 * getters return the stored values.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.maps.MapView;

import app.geofence.contract.GeofenceDetailContract;
import app.geofence.ui2.GeofenceEditFragment;
import com.privalio.R;

/**
 * Binding of layout geofence_edit: the map with the fixed circle (radiusMarker, of size
 * map_point), its center and bottom edge, the name, size and warning lines, save, delete (while
 * editing) and help, and the help card.
 */
public class GeofenceEditBinding extends BaseBinding {
    public final MapView mapView;
    public final GeofenceEditHeaderBinding header;
    public final GeofenceContactCardBinding contactCard;
    public final Button saveButton;
    public final EditText nameInput;
    public final View centerMarker;
    public final View radiusMarker;
    public final View circleEdge;
    public final TextView radiusText;
    private final TextView warningText;
    private final View deleteButton;
    private GeofenceEditFragment.Mode mode;
    private GeofenceDetailContract callback;
    private String warning;
    private String name;

    private GeofenceEditBinding(View root) {
        super(root);
        mapView = find(R.id.geofence_map_view);
        header = new GeofenceEditHeaderBinding(find(R.id.header));
        contactCard = new GeofenceContactCardBinding(find(R.id.contact_card));
        saveButton = find(R.id.save_button);
        nameInput = find(R.id.name_input);
        centerMarker = find(R.id.center_marker);
        radiusMarker = find(R.id.radius_marker);
        circleEdge = find(R.id.circle_edge);
        radiusText = find(R.id.radius_text);
        warningText = find(R.id.warning_text);
        deleteButton = find(R.id.delete_button);
    }

    public static GeofenceEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new GeofenceEditBinding(inflate(inflater, R.layout.geofence_edit, parent, attach));
    }

    public void setMode(GeofenceEditFragment.Mode mode) {
        this.mode = mode;
        // Delete shows only in Mode.PATCH; any other mode, and null, hides it.
        deleteButton.setVisibility(mode == GeofenceEditFragment.Mode.PATCH ? View.VISIBLE : View.GONE);
    }

    public GeofenceEditFragment.Mode getMode() {
        return mode;
    }

    public void setCallback(GeofenceDetailContract callback) {
        this.callback = callback;
        saveButton.setOnClickListener(v -> callback.onSaveClicked());
        deleteButton.setOnClickListener(v -> callback.onDeleteClicked());
        // The contact button is looked up on each call rather than kept in a field. The lambdas
        // capture the parameter, so calling again rewires all three buttons.
        find(R.id.contact_button).setOnClickListener(v -> callback.onContactClicked());
    }

    public GeofenceDetailContract getCallback() {
        return callback;
    }

    /** null: no warning. */
    public void setWarning(String warning) {
        this.warning = warning;
        warningText.setText(warning);
        // Example: a message shows the line with that text, while null clears the text and makes
        // the line GONE.
        warningText.setVisibility(warning == null ? View.GONE : View.VISIBLE);
    }

    public String getWarning() {
        return warning;
    }

    public void setName(String name) {
        this.name = name;
        nameInput.setText(name);
    }

    /**
     * Returns the last value passed to setName. Text the user types into nameInput later is not
     * reflected here, so the current entry has to be read from nameInput.
     */
    public String getName() {
        return name;
    }

    /** Binding of layout geofence_edit_header: back and the title. */
    public static class GeofenceEditHeaderBinding extends BaseBinding {
        private final View back;
        private final TextView title;

        GeofenceEditHeaderBinding(View root) {
            super(root);
            back = find(R.id.back_button);
            title = find(R.id.header_title);
        }

        public void setCallback(GeofenceDetailContract callback) {
            back.setOnClickListener(v -> callback.popBackStack());
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setEnabled(boolean enabled) {
            // Enables or disables only the back button; the title is unaffected.
            back.setEnabled(enabled);
        }
    }

    /** Binding of layout geofence_contact_card: the help card, closed with cancel. */
    public static class GeofenceContactCardBinding extends BaseBinding {
        public final View card;

        GeofenceContactCardBinding(View root) {
            super(root);
            // card is the included root view itself.
            card = root;
        }

        public void setCallback(GeofenceDetailContract callback) {
            // The cancel button is looked up on each call and reports onCancelClicked; this
            // binding does not hide the card itself.
            find(R.id.contact_cancel_button).setOnClickListener(v -> callback.onCancelClicked());
        }
    }
}
