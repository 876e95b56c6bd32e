/*
 * Binds one ride row and, on tap, opens the ride's details by its id. setRide marks the binding
 * dirty and requests a rebind. executeBindings then writes the name and distance and clears the
 * flag that hasPendingBindings reports. The date and image views are not filled here.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.databinding.BaseBinding;
import com.privalio.R;
import com.privalio.ctkit.sdk.data.Ride;
import rides.RideListener;

import java.util.Locale;

/**
 * Binding of layout ride_item: one ride row. As the generator does, the ride's name and distance
 * are bound on the next frame (executeBindings), so a name filled in right after setRide shows.
 */
public class RideItemBinding extends BaseBinding {
    public final AppCompatImageView rideImgView;
    public final TextView nameText;
    public final TextView dateText;
    public final TextView distanceText;
    private Ride ride;
    private RideListener listener;
    private boolean dirty;

    protected RideItemBinding(View root) {
        super(root);
        rideImgView = find(R.id.rideImgView);
        nameText = find(R.id.nameText);
        dateText = find(R.id.dateText);
        distanceText = find(R.id.distanceText);
        root.setOnClickListener(v -> {
            // A tap needs both a listener and a ride; taps before setRide or setListener do
            // nothing.
            if (listener != null && ride != null) listener.openRideDetails(ride.getId());
        });
    }

    public void setRide(Ride ride) {
        this.ride = ride;
        dirty = true;
        requestRebind();
    }

    public Ride getRide() {
        return ride;
    }

    public void setListener(RideListener listener) {
        this.listener = listener;
    }

    public RideListener getListener() {
        return listener;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before the null check, so a rebind with no ride still ends the
        // pending state and leaves the old texts in place.
        dirty = false;
        if (ride == null) return;
        nameText.setText(ride.getName());
        // Divides by 1000 and prints one decimal in the default locale; for example, 12345.0 shows
        // as 12.3 km, or as 12,3 km under a German locale.
        distanceText.setText(String.format(Locale.getDefault(), "%.1f km", ride.getDistanceTraveled() / 1000));
    }

    public static RideItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RideItemBinding(inflate(inflater, R.layout.ride_item, parent, attachToParent));
    }
}
