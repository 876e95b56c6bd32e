/*
 * Drives the ride summary screen by binding the map, title, date, figures, five rating buttons and
 * nested bindings for deleting the ride. Rating, close, done and details taps go to the
 * RideSummaryFragment callback, read at click time. Delete and its confirmation go to
 * RecapListener objects set on the nested bindings. A rating tap only reports its value, and the
 * buttons change only when setRating is called.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mapbox.maps.MapView;
import com.privalio.R;

import app.galvonor.RideSummaryFragment;
import base.RecapListener;

/** Binding of layout ride_summary: a ride's name, figures, rating and delete. */
public class RideSummaryBinding extends BaseBinding {
    public final MapView mapView;
    public final Button closeButton;
    public final Button doneButton;
    public final ProgressBar loadingView;
    public final EditText rideTitle;
    public final TextView rideDate;
    public final TextView locationNameText;
    public final TextView durationText;
    public final TextView maxSpeedText;
    public final Button detailsButton;
    public final View ratingLayout;
    /**
     * Five buttons in the order rating1 to rating5; a button's index plus one is the rating it
     * reports.
     */
    public final Button[] ratingButtons;
    public final DeleteButtonBinding deleteRideButton;
    public final RecapOverlayBinding recapOverlay;
    private RideSummaryFragment callback;
    private boolean isLoading;
    private boolean displayRating;
    private boolean isOverlayVisible;
    private int rating;
    private String maxSpeed;
    private String duration;
    private String locationName;

    /**
     * Protected, so a subclass can be built on an already inflated root.
     */
    protected RideSummaryBinding(View root) {
        super(root);
        mapView = find(R.id.mapView);
        closeButton = find(R.id.closeButton);
        doneButton = find(R.id.doneButton);
        loadingView = find(R.id.loadingView);
        rideTitle = find(R.id.rideTitle);
        rideDate = find(R.id.rideDate);
        locationNameText = find(R.id.locationNameText);
        durationText = find(R.id.durationText);
        maxSpeedText = find(R.id.maxSpeedText);
        detailsButton = find(R.id.detailsButton);
        ratingLayout = find(R.id.ratingLayout);
        ratingButtons = new Button[] {find(R.id.rating1), find(R.id.rating2), find(R.id.rating3), find(R.id.rating4), find(R.id.rating5)};
        // Both nested bindings are built through their package-private constructors and keep their
        // own listeners, which this class never sets.
        deleteRideButton = new DeleteButtonBinding(find(R.id.deleteRideButton));
        recapOverlay = new RecapOverlayBinding(find(R.id.recapOverlay));
        for (int i = 0; i < ratingButtons.length; i++) {
            // Copied into a final local so each lambda keeps its own value: index 0 reports 1,
            // index 4 reports 5.
            final int value = i + 1;
            ratingButtons[i].setOnClickListener(v -> {
                if (callback != null) callback.onRatingChanged(value);
            });
        }
        // Close and done both commit the title; neither has any other action here.
        closeButton.setOnClickListener(v -> {
            if (callback != null) callback.onTitleCommitted();
        });
        doneButton.setOnClickListener(v -> {
            if (callback != null) callback.onTitleCommitted();
        });
        detailsButton.setOnClickListener(v -> {
            if (callback != null) callback.onOpenDetails();
        });
        // Runs after ratingLayout is bound, so the rating row starts hidden and the false in
        // displayRating matches the view.
        setDisplayRating(false);
    }

    public void setCallback(RideSummaryFragment callback) {
        this.callback = callback;
    }

    public RideSummaryFragment getCallback() {
        return callback;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public boolean getIsLoading() {
        return isLoading;
    }

    public void setDisplayRating(boolean displayRating) {
        this.displayRating = displayRating;
        ratingLayout.setVisibility(displayRating ? View.VISIBLE : View.GONE);
    }

    public boolean getDisplayRating() {
        return displayRating;
    }

    public void setIsOverlayVisible(boolean isOverlayVisible) {
        this.isOverlayVisible = isOverlayVisible;
        // Shows or removes the overlay's root, taking the card and both confirm and cancel buttons
        // with it.
        recapOverlay.getRoot().setVisibility(isOverlayVisible ? View.VISIBLE : View.GONE);
    }

    public boolean getIsOverlayVisible() {
        return isOverlayVisible;
    }

    /** The picked rating's button and those below it are marked; 0 marks none. */
    public void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < ratingButtons.length; i++) {
            // For rating 3, indices 0 to 2 are selected at alpha 1 and indices 3 and 4 get alpha
            // 0.4. A value of 5 or more marks all five, any negative value marks none, and the
            // value is stored unchecked.
            ratingButtons[i].setSelected(i < rating);
            ratingButtons[i].setAlpha(i < rating ? 1f : 0.4f);
        }
    }

    public int getRating() {
        return rating;
    }

    /** RideSummaryFragment puts the ride's distance in km here. */
    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
        // The text is the ride_distance string, then ": ", then the value; string concatenation
        // shows a null value as the word null.
        maxSpeedText.setText(getRoot().getContext().getString(R.string.ride_distance) + ": " + maxSpeed);
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setDuration(String duration) {
        this.duration = duration;
        // Built like setMaxSpeed, with the ride_duration string as its label.
        durationText.setText(getRoot().getContext().getString(R.string.ride_duration) + ": " + duration);
    }

    public String getDuration() {
        return duration;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
        locationNameText.setText(locationName);
    }

    public String getLocationName() {
        return locationName;
    }

    public static RideSummaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RideSummaryBinding(inflate(inflater, R.layout.ride_summary, parent, attachToParent));
    }

    /** Binding of layout ride_delete_button. */
    public static class DeleteButtonBinding extends BaseBinding {
        private final Button button;
        private RecapListener listener;

        /**
         * The root itself is cast to Button, so it must be one. A tap calls showRecapLoading only
         * while a listener is set.
         */
        DeleteButtonBinding(View root) {
            super(root);
            button = (Button) root;
            button.setOnClickListener(v -> {
                if (listener != null) listener.showRecapLoading();
            });
        }

        public void setListener(RecapListener listener) {
            this.listener = listener;
        }

        public RecapListener getListener() {
            return listener;
        }

        public void setText(String text) {
            button.setText(text);
        }

        public String getText() {
            return button.getText().toString();
        }
    }

    /** Binding of layout ride_recap_overlay: the delete confirmation. */
    public static class RecapOverlayBinding extends BaseBinding {
        public final CardView card;
        private RecapListener listener;

        /**
         * Confirm calls onDeleteRide and cancel calls hideRecapLoading. The listener is read at
         * click time, so taps do nothing until setListener is called.
         */
        RecapOverlayBinding(View root) {
            super(root);
            card = find(R.id.card);
            find(R.id.confirmDeleteButton).setOnClickListener(v -> {
                if (listener != null) listener.onDeleteRide();
            });
            find(R.id.cancelDeleteButton).setOnClickListener(v -> {
                if (listener != null) listener.hideRecapLoading();
            });
        }

        public void setListener(RecapListener listener) {
            this.listener = listener;
        }

        public RecapListener getListener() {
            return listener;
        }
    }
}
