/*
 * Binds the placeholder ride shown when the list is empty and exposes its title, date, ride name
 * and image views for the caller to fill. It wires no handlers and has only bind, so it wraps a
 * view that is already inflated, such as the one RideListBinding finds.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.databinding.BaseBinding;
import com.privalio.R;

/** Binding of layout ride_placeholder: the ride shown while the list is empty. */
public class RidePlaceholderBinding extends BaseBinding {
    public final TextView titleTextView;
    public final TextView dateTextView;
    public final TextView rideNameTextView;
    public final AppCompatImageView rideImgView;

    protected RidePlaceholderBinding(View root) {
        super(root);
        titleTextView = find(R.id.titleTextView);
        dateTextView = find(R.id.dateTextView);
        rideNameTextView = find(R.id.rideNameTextView);
        rideImgView = find(R.id.rideImgView);
    }

    public static RidePlaceholderBinding bind(View view) {
        return new RidePlaceholderBinding(view);
    }
}
