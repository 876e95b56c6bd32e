/*
 * Holds the views of the theft report summary layout, each found once by id in the constructor,
 * plus the data last bound to them. inflate() is the way to create one. setFormListener wires the
 * three cards to the listener. setBike and setTheftCase copy a name into a text view, while the
 * other setters only store their value.
 */
package app.theft.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.mapbox.maps.MapView;
import com.privalio.R;
import com.privalio.ctkit.sdk.data.Bike;
import com.privalio.ctkit.sdk.data.BikeType;
import com.privalio.ctkit.sdk.data.TheftCase;

import app.databinding.BaseBinding;
import app.listener.FormChangeListener;
import app.theft.form.ValidationState;

/** Binding of layout theft_case_form: the summary of a theft report with its two forms. */
public class TheftCaseFormBinding extends BaseBinding {
    public final MapView mapView;
    public final MaterialCardView bikeStrokeCard;
    public final TextView bikeTitle;
    public final ImageView bikeImageView;
    public final TextView frameTypeText;
    public final TextView bikeColorText;
    public final TextView additionalDetailsText;
    public final View photosDivider;
    public final ViewGroup photosContainer;
    public final MaterialCardView ownerStrokeCard;
    public final TextView ownerNameText;
    public final TextView addressText;
    public final TextView countryText;
    public final MaterialCardView statusCard;
    public final TextView statusText;
    /**
     * Bound data: only bike and theftCase are also shown in views; the rest is kept for reads
     * through the getters.
     */
    private FormChangeListener formListener;
    private ValidationState indicators;
    private ValidationState viewState;
    private BikeType bikeType;
    private Bike bike;
    private TheftCase theftCase;

    /**
     * Private, so instances come only from inflate(), which always uses the theft_case_form
     * layout.
     */
    private TheftCaseFormBinding(View root) {
        super(root);
        mapView = find(R.id.map_view);
        bikeStrokeCard = find(R.id.bike_stroke_card);
        bikeTitle = find(R.id.bike_title);
        bikeImageView = find(R.id.bike_image_view);
        frameTypeText = find(R.id.frame_type_text);
        bikeColorText = find(R.id.bike_color_text);
        additionalDetailsText = find(R.id.additional_details_text);
        photosDivider = find(R.id.photos_divider);
        photosContainer = find(R.id.photos_container);
        ownerStrokeCard = find(R.id.owner_stroke_card);
        ownerNameText = find(R.id.owner_name_text);
        addressText = find(R.id.address_text);
        countryText = find(R.id.country_text);
        statusCard = find(R.id.status_card);
        statusText = find(R.id.status_text);
    }

    /**
     * Passes parent and attach through to the base inflate, together with the theft_case_form
     * layout.
     */
    public static TheftCaseFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new TheftCaseFormBinding(inflate(inflater, R.layout.theft_case_form, parent, attach));
    }

    /**
     * Each click calls the listener passed here, not the stored field, so a later call rewires all
     * three cards to the new listener.
     */
    public void setFormListener(FormChangeListener listener) {
        formListener = listener;
        // The bike card opens the bike form, the owner card opens the user form, and the status
        // card runs the action.
        bikeStrokeCard.setOnClickListener(v -> listener.openBikeForm());
        ownerStrokeCard.setOnClickListener(v -> listener.openUserForm());
        statusCard.setOnClickListener(v -> listener.onActionClicked());
    }

    public FormChangeListener getFormListener() {
        return formListener;
    }

    /**
     * Only stores the value; no view is updated here.
     */
    public void setIndicators(ValidationState indicators) {
        this.indicators = indicators;
    }

    public ValidationState getIndicators() {
        return indicators;
    }

    public void setViewState(ValidationState viewState) {
        this.viewState = viewState;
    }

    public ValidationState getViewState() {
        return viewState;
    }

    /**
     * Only stored; this class reads it back only through the getter.
     */
    public void setBikeType(BikeType bikeType) {
        this.bikeType = bikeType;
    }

    public BikeType getBikeType() {
        return bikeType;
    }

    /**
     * Shows the bike's name in the title; a null bike clears the title.
     */
    public void setBike(Bike bike) {
        this.bike = bike;
        bikeTitle.setText(bike != null ? bike.getName() : null);
    }

    public Bike getBike() {
        return bike;
    }

    /**
     * Shows the case's owner name; a null case clears that text.
     */
    public void setTheftCase(TheftCase theftCase) {
        this.theftCase = theftCase;
        ownerNameText.setText(theftCase != null ? theftCase.getOwnerName() : null);
    }

    public TheftCase getTheftCase() {
        return theftCase;
    }
}
