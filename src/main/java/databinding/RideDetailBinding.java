/*
 * Binds a ride's detail screen: a header, a map, texts for name, place, date, figures and a
 * contact message, plus warning and info rows. The setters format duration, speed and distance as
 * label plus value and set the visibility of the optional parts. Header and warning taps go to a
 * RideDetailFragment, read at tap time. The short-ride flag is only stored and returned.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.maps.MapView;

import app.databinding.BaseBinding;
import com.privalio.R;
import databinding.RideRowBindings.RideInfoRowBinding;
import databinding.RideRowBindings.RideWarningRowBinding;
import app.ridelist.RideDetailFragment;

/** Binding of layout ride_detail: a ride's route, name, place, dates, figures and warning. */
public class RideDetailBinding extends BaseBinding {
    public final RideHeaderBinding header;
    public final MapView mapView;
    public final TextView rideNameText;
    public final TextView localityText;
    public final TextView dateText;
    public final TextView durationText;
    public final TextView distanceText;
    public final TextView distancePercentageText;
    public final TextView averageSpeedText;
    public final TextView contactMessageText;
    public final RideWarningRowBinding warningLayout;
    public final RideInfoRowBinding infoLayout;
    private RideDetailFragment listener;
    private boolean shortRide;
    /**
     * Mirrors the warning row's visibility; it stays in step because every change goes through
     * setShowWarning.
     */
    private boolean showWarning;

    protected RideDetailBinding(View root) {
        super(root);
        header = RideHeaderBinding.bind(find(R.id.header));
        mapView = find(R.id.mapView);
        rideNameText = find(R.id.rideNameText);
        localityText = find(R.id.localityText);
        dateText = find(R.id.dateText);
        durationText = find(R.id.durationText);
        distanceText = find(R.id.distanceText);
        distancePercentageText = find(R.id.distancePercentageText);
        averageSpeedText = find(R.id.averageSpeedText);
        contactMessageText = find(R.id.contactMessageText);
        warningLayout = RideWarningRowBinding.bind(find(R.id.warningLayout));
        infoLayout = RideInfoRowBinding.bind(find(R.id.infoLayout));
        // Hides the warning row from the start, whatever the layout sets, so the row shows only
        // after setShowWarning(true).
        setShowWarning(false);
        // Replaces the goBack handler that RideHeaderBinding's constructor put on the same button,
        // so header.setListener no longer affects back taps on this screen; back reports
        // onTitleCommitted instead.
        header.backButton.setOnClickListener(v -> {
            if (listener != null) listener.onTitleCommitted();
        });
        // The action button starts GONE in RideHeaderBinding and appears only once
        // header.setActionText gives it non-null text.
        header.actionButton.setOnClickListener(v -> {
            if (listener != null) listener.onCancelled();
        });
        warningLayout.getRoot().setOnClickListener(v -> {
            if (listener != null) listener.onWarningClicked();
        });
    }

    public void setListener(RideDetailFragment listener) {
        this.listener = listener;
    }

    public RideDetailFragment getListener() {
        return listener;
    }

    public void setLocality(String locality) {
        localityText.setText(locality);
    }

    public void setShortRide(boolean shortRide) {
        this.shortRide = shortRide;
    }

    public boolean getShortRide() {
        return shortRide;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
        warningLayout.getRoot().setVisibility(showWarning ? View.VISIBLE : View.GONE);
    }

    public boolean getShowWarning() {
        return showWarning;
    }

    public void setRideName(String rideName) {
        rideNameText.setText(rideName);
    }

    public void setDuration(String duration) {
        durationText.setText(labelled(R.string.ride_duration, duration));
    }

    public void setAverageSpeed(String averageSpeed) {
        averageSpeedText.setText(labelled(R.string.ride_average_speed, averageSpeed));
    }

    public void setDistance(String distance) {
        distanceText.setText(labelled(R.string.ride_distance, distance));
    }

    public void setDistancePercentage(String distancePercentage) {
        distancePercentageText.setText(distancePercentage);
        // Only null hides the view; an empty string keeps it visible with no text.
        distancePercentageText.setVisibility(distancePercentage == null ? View.GONE : View.VISIBLE);
    }

    public void setContactMessage(String contactMessage) {
        contactMessageText.setText(contactMessage);
        // Follows the same rule as the percentage: null hides the message and any other value
        // shows it.
        contactMessageText.setVisibility(contactMessage == null ? View.GONE : View.VISIBLE);
    }

    private String labelled(int label, String value) {
        // Joins the resolved label and the value with a colon. For example, a label resource
        // reading Duration with the value "42 min" gives "Duration: 42 min", and a null value
        // prints as "Duration: null".
        return getRoot().getContext().getString(label) + ": " + value;
    }

    public static RideDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RideDetailBinding(inflate(inflater, R.layout.ride_detail, parent, attachToParent));
    }
}
