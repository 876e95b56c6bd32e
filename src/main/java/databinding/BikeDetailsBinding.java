/*
 * Binds the bike edit screen and keeps copies of the values it shows: the bike, user, distance,
 * bike type and editing flag. Each setter stores its value and pushes it into the matching view,
 * so the getters return what was last set rather than reading the views. The five info rows, the
 * header and the photo sheet are small nested bindings, each with its own listener. The screen's
 * save, discard and photo taps are wired in the constructor and look up their listener when
 * tapped. setBike and setEditing each decide whether the name can be edited, using the owner flag
 * and the editing flag.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.databinding.BaseBinding;
import com.privalio.R;
import com.privalio.ctkit.sdk.data.Bike;
import com.privalio.ctkit.sdk.data.User;
import contract.BikeDetailsActions;
import contract.BikeDetailsListener;
import contract.BikeInfoListener;

/**
 * Binding of layout bike_details: the bike's name and photo with save and discard, its info rows
 * (frame number, IMEI, activation code, type, distance) and the photo sheet.
 */
public class BikeDetailsBinding extends BaseBinding {
    public final TextView titleText;
    public final EditText bikeNameInput;
    public final View nameContainer;
    public final ImageView bikePhoto;
    public final Button saveButton;
    public final Button discardButton;
    public final InfoRow firstRow;
    public final InfoRow secondRow;
    public final InfoRow thirdRow;
    public final InfoRow fourthRow;
    public final InfoRow fifthRow;
    public final Header headerView;
    public final ActionsCard actionsCard;
    private final View progress;
    private Bike bike;
    private User user;
    private String distance;
    private String bikeType;
    /**
     * setBike reads this flag, so a bike bound while a save runs keeps the name field locked.
     */
    private boolean editing;
    private BikeDetailsListener clickListener;

    private BikeDetailsBinding(View root) {
        super(root);
        titleText = find(R.id.title_text);
        bikeNameInput = find(R.id.bike_name_input);
        nameContainer = find(R.id.name_container);
        bikePhoto = find(R.id.bike_photo);
        saveButton = find(R.id.save_button);
        discardButton = find(R.id.discard_button);
        // The row labels are fixed here. Frame number, IMEI and activation code are filled by
        // setBike, the type by setBikeType, and the distance by setDistance.
        firstRow = new InfoRow(find(R.id.first_row), R.string.bike_details_frame_number);
        secondRow = new InfoRow(find(R.id.second_row), R.string.bike_details_imei);
        thirdRow = new InfoRow(find(R.id.third_row), R.string.bike_details_activation_code);
        fourthRow = new InfoRow(find(R.id.fourth_row), R.string.bike_details_type);
        fifthRow = new InfoRow(find(R.id.fifth_row), R.string.bike_details_distance);
        headerView = new Header(find(R.id.header_view));
        actionsCard = new ActionsCard(find(R.id.actions_card));
        progress = find(R.id.details_progress);
        saveButton.setOnClickListener(v -> { if (clickListener != null) clickListener.saveBike(); });
        // Discard restores the bike's stored name and drops whatever was typed; with no bike it
        // clears the field.
        discardButton.setOnClickListener(v -> bikeNameInput.setText(bike == null ? null : bike.getName()));
        bikePhoto.setOnClickListener(v -> { if (clickListener != null) clickListener.onPhotoRemoveClick(); });
    }

    public void setBike(Bike bike) {
        this.bike = bike;
        // A null bike empties the name and hides the first three rows, because setValue hides any
        // row whose text is null.
        bikeNameInput.setText(bike == null ? null : bike.getName());
        firstRow.setValue(bike == null ? null : bike.getFrameNumber());
        secondRow.setValue(bike == null ? null : bike.getImei());
        thirdRow.setValue(bike == null ? null : bike.getActivationCode());
        // The name can be edited only by the bike's owner and only while no save runs. For
        // example, an owner with editing true gets a disabled field.
        boolean owner = bike != null && bike.isOwner();
        bikeNameInput.setEnabled(owner && !editing);
    }

    public Bike getBike() {
        return bike;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setDistance(String distance) {
        this.distance = distance;
        fifthRow.setValue(distance);
    }

    public String getDistance() {
        return distance;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
        fourthRow.setValue(bikeType);
    }

    public String getBikeType() {
        return bikeType;
    }

    /** While a save runs, the form is locked and the progress shows. */
    public void setEditing(boolean editing) {
        this.editing = editing;
        progress.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The same rule as in setBike, checked again here because either value can change first.
        bikeNameInput.setEnabled(!editing && bike != null && bike.isOwner());
        if (editing) {
            saveButton.setEnabled(false);
            discardButton.setEnabled(false);
        }
    }

    public boolean getEditing() {
        return editing;
    }

    public void setClickListener(BikeDetailsListener clickListener) {
        this.clickListener = clickListener;
    }

    public BikeDetailsListener getClickListener() {
        return clickListener;
    }

    public static BikeDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BikeDetailsBinding(inflate(inflater, R.layout.bike_details, parent, attachToParent));
    }

    /** An info row: a label and a value; tapping it hands the value to the listener. */
    public static class InfoRow {
        private final View root;
        private final TextView value;
        private BikeInfoListener listener;

        InfoRow(View root, int label) {
            this.root = root;
            ((TextView) root.findViewById(R.id.row_label)).setText(label);
            value = root.findViewById(R.id.row_value);
            // A tap passes the row's shown text on only when a listener is set and the text is not
            // empty; the listener's boolean result is not used.
            root.setOnClickListener(v -> {
                if (listener != null && value.getText().length() > 0) listener.openLink(value.getText().toString());
            });
        }

        void setValue(String text) {
            value.setText(text);
            // A null value hides the whole row. An empty string keeps the row visible, but taps on
            // it then pass nothing on.
            root.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }

        public void setListener(BikeInfoListener listener) {
            this.listener = listener;
        }
    }

    /** The header: its title and a close button. */
    public static class Header {
        private final TextView title;
        private BikeDetailsListener listener;

        Header(View root) {
            // The close button is wired once here, and the title view is kept for setTitle.
            title = root.findViewById(R.id.header_title);
            root.findViewById(R.id.header_close).setOnClickListener(v -> {
                if (listener != null) listener.onCloseClick();
            });
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setListener(BikeDetailsListener listener) {
            this.listener = listener;
        }
    }

    /** The photo sheet: camera, gallery or cancel. */
    public static class ActionsCard {
        public final View card;
        private BikeDetailsActions listener;

        ActionsCard(View card) {
            this.card = card;
            // Each of the sheet's three buttons forwards to the listener set later; while none is
            // set, the tap is ignored.
            card.findViewById(R.id.photo_camera).setOnClickListener(v -> { if (listener != null) listener.requestCameraPermission(); });
            card.findViewById(R.id.photo_gallery).setOnClickListener(v -> { if (listener != null) listener.requestGalleryPermission(); });
            card.findViewById(R.id.photo_cancel).setOnClickListener(v -> { if (listener != null) listener.showImageOptions(); });
        }

        public void setListener(BikeDetailsActions listener) {
            this.listener = listener;
        }
    }
}
